/*
 * Each reference covers one dotted segment and keeps the full segment list plus its index, so the
 * resolver can use a and b when resolving c in a.b.c. Resolution goes through the project's
 * DjangoTemplateContextResolver and may return several targets, and no completion variants are
 * offered. A rename swaps only the identifier leaf inside the reference range.
 */
package com.obriro.django.template.psi

import com.obriro.django.template.resolve.DjangoTemplateContextResolver
import com.intellij.lang.ASTFactory
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiPolyVariantReferenceBase
import com.intellij.psi.ResolveResult
import com.intellij.util.IncorrectOperationException

/** One dotted segment of `{{ a.b.c }}`, resolved through the template context. */
class DjangoTemplateVariableReference(
    element: DjangoTemplateVariable,
    private val segments: List<String>,
    private val segmentIndex: Int,
    range: TextRange,
) : PsiPolyVariantReferenceBase<DjangoTemplateVariable>(element, range, true) {
    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
        // Checks for cancellation before the context resolver runs, so a cancelled pass stops
        // here.
        ProgressManager.checkCanceled()
        return DjangoTemplateContextResolver.getInstance(element.project)
            .resolveSegment(element, segments, segmentIndex)
            .map(::PsiElementResolveResult)
            .toTypedArray()
    }

    override fun getVariants(): Array<Any> = emptyArray()

    override fun handleElementRename(newElementName: String): PsiElement {
        // Only identifier-like names are accepted: a letter or underscore, then letters, digits or
        // underscores. "user_2" passes; "", "2x" and "a.b" throw.
        val first = newElementName.firstOrNull() ?: throw IncorrectOperationException()
        if ((first != '_' && !first.isLetter()) || !newElementName.all { it == '_' || it.isLetterOrDigit() }) {
            throw IncorrectOperationException()
        }
        // After shifting to offsets relative to the element, the leaf at the range start must span
        // exactly the range; otherwise the segment is not one token and the rename is refused.
        val leaf = element.findElementAt(rangeInElement.startOffset)
            ?.takeIf { it.textRange.shiftLeft(element.textRange.startOffset) == rangeInElement }
            ?: throw IncorrectOperationException()
        // The leaf is replaced by a new one of the same element type, leaving the rest of the
        // variable untouched.
        leaf.node.treeParent.replaceChild(leaf.node, ASTFactory.leaf(leaf.node.elementType, newElementName))
        return element
    }
}
