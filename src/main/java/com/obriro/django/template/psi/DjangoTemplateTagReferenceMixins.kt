package com.obriro.django.template.psi

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

/** Returns the leaf at the start of the owner's Python symbol reference, or null if it has none. */
fun djangoTemplatePythonReferenceAnchor(owner: PsiElement): PsiElement? {
    // Only Python symbol references give an anchor. Any other reference yields null.
    val reference = owner.reference as? DjangoTemplatePythonSymbolReference ?: return null
    return owner.findElementAt(reference.rangeInElement.startOffset)
}

/** Range of the first leaf, relative to [element]. */
internal fun firstLeafRange(element: PsiElement): TextRange? =
    PsiTreeUtil.getDeepestFirst(element)?.let { leaf ->
        val start = leaf.textOffset - element.textOffset
        // Offsets are absolute, so the range is shifted by the element's start: a leaf at 12 of
        // length 3 in an element at 10 gives 2..5.
        TextRange(start, start + leaf.textLength)
    }
