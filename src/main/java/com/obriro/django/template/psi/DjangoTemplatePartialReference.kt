/*
 * Resolves a partial name inside a template tag to the partialdef tags in the same file that carry
 * that name. It can return several results when more than one definition matches. Renaming goes
 * through replacePartialName, and no completion variants are offered.
 */
package com.obriro.django.template.psi

import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiPolyVariantReferenceBase
import com.intellij.psi.ResolveResult
import com.intellij.psi.util.PsiTreeUtil

internal class DjangoTemplatePartialReference(
    element: PsiElement,
    private val partialName: String,
    range: TextRange,
) : PsiPolyVariantReferenceBase<PsiElement>(element, range, false) {
    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
        ProgressManager.checkCanceled()
        // A reference whose element has no containing file resolves to nothing.
        val file = element.containingFile ?: return ResolveResult.EMPTY_ARRAY
        // Every matching partialdef becomes a result, so duplicate definitions all show up. Each
        // name is compared in its whitespace-stripped form from djangoTemplatePartialName.
        return PsiTreeUtil.findChildrenOfType(file, DjangoTemplatePartialdefTag::class.java)
            .asSequence()
            .filter { djangoTemplatePartialName(it)?.value == partialName }
            .map(::PsiElementResolveResult)
            .toList()
            .toTypedArray()
    }

    override fun handleElementRename(newElementName: String): PsiElement =
        replacePartialName(element, rangeInElement, newElementName)

    override fun getVariants(): Array<Any> = emptyArray()
}
