/*
 * Decides what a library name inside a load tag refers to. In the "load a b from lib" form, names
 * at or before the FROM token become registered-name references, resolved against the first
 * library name after FROM. Any other name refers to a library itself.
 */
package com.obriro.django.template.psi

import com.intellij.extapi.psi.ASTWrapperPsiElement
import com.intellij.lang.ASTNode
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil

internal abstract class DjangoTemplateLibraryNameMixin(node: ASTNode) : ASTWrapperPsiElement(node) {
    override fun getReference(): PsiReference? {
        val library = this as DjangoTemplateLibraryName
        val load = PsiTreeUtil.getParentOfType(library, DjangoTemplateLoadTag::class.java) ?: return null
        val fromOffset = load.node.findChildByType(DjangoTemplateTypes.FROM)?.startOffset
        // In "load name from library", names before "from" are registrations of the library after it
        return if (fromOffset != null && library.textOffset <= fromOffset) {
            // If no name follows "from", the name before it gets no reference at all.
            val libraryName = PsiTreeUtil.getChildrenOfTypeAsList(load, DjangoTemplateLibraryName::class.java)
                .firstOrNull { it.textOffset > fromOffset }
                ?.text
                ?: return null
            DjangoTemplateRegisteredNameReference(library, libraryName)
        } else {
            DjangoTemplateLibraryReference(library)
        }
    }
}
