/*
 * Resolves Python PSI elements to qualified names, but only for elements whose file is in a
 * library of the project. isCallTo builds on this to match a call against known library function
 * names.
 */
package com.obriro.django.python

import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.psi.PsiElement
import com.jetbrains.python.psi.PyCallExpression
import com.jetbrains.python.psi.PyElement
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.resolve.QualifiedNameFinder

internal object DjangoPythonLibraryResolver {

    fun isCallTo(call: PyCallExpression, vararg qualifiedNames: String): Boolean =
        resolveCallQualifiedName(call) in qualifiedNames

    fun resolveCallQualifiedName(call: PyCallExpression): String? {
        // Only reference callees are handled. Any other callee, or an unresolved reference, gives
        // null, and isCallTo then returns false.
        val reference = call.callee as? PyReferenceExpression ?: return null
        val resolved = reference.reference.resolve() ?: return null
        return resolveLibraryQualifiedName(resolved)
    }

    fun resolveLibraryQualifiedName(element: PsiElement): String? {
        val file = element.containingFile?.virtualFile ?: return null
        // Elements from project sources give null, so a local function with a library-like name
        // never matches.
        if (!ProjectFileIndex.getInstance(element.project).isInLibrary(file)) return null
        return when (element) {
            is PyFunction -> element.qualifiedName
            is PyElement -> QualifiedNameFinder.getQualifiedName(element)
            else -> null
        }
    }
}
