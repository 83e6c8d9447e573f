/*
 * Turns the string value of a `ROOT_URLCONF` literal into a soft, multi-target reference whose
 * range covers the literal's value text, so an unresolved path is not flagged as an error.
 * Resolution hands the whole literal to the project's URL model service and wraps each returned
 * element as a result.
 */
package com.obriro.django.urls.python

import com.obriro.django.settings.DjangoPythonImportPath
import com.obriro.django.urls.resolve.DjangoUrlModelService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiPolyVariantReferenceBase
import com.intellij.psi.ResolveResult
import com.jetbrains.python.psi.PyStringLiteralExpression

/**
 * Resolves the import path in a literal `ROOT_URLCONF` to its targets.
 */
class DjangoRootUrlconfReference(
    element: PyStringLiteralExpression,
    private val importPath: String,
) : PsiPolyVariantReferenceBase<PyStringLiteralExpression>(
    element,
    ElementManipulators.getValueTextRange(element),
    true,
) {
    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
        ProgressManager.checkCanceled()
        // Resolution never runs on the dispatch thread; there it yields no targets rather than
        // querying the service.
        if (ApplicationManager.getApplication().isDispatchThread) return ResolveResult.EMPTY_ARRAY
        // A malformed import path is rejected before any service lookup.
        if (!DjangoPythonImportPath.isValid(importPath)) return ResolveResult.EMPTY_ARRAY
        return try {
            DjangoUrlModelService.getInstance(element.project)
                .resolveRootUrlconfTargets(element)
                .map(::PsiElementResolveResult)
                .toTypedArray()
        } catch (_: IndexNotReadyException) {
            ResolveResult.EMPTY_ARRAY
        }
    }

    override fun getVariants(): Array<Any> = emptyArray()
}
