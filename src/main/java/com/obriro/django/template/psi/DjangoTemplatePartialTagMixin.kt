/*
 * Gives partial tags a reference whose name span is found among the tag's leaf tokens. Renaming
 * rewrites the tag text, reparses it in a scratch template file and swaps in the parsed element of
 * the same node type. The name is the run of non-whitespace leaves after the tag keyword, and for
 * partialdef the run stops at the inline keyword.
 */
package com.obriro.django.template.psi

import com.obriro.django.template.DjangoTemplateLanguage
import com.intellij.extapi.psi.ASTWrapperPsiElement
import com.intellij.lang.ASTNode
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.IncorrectOperationException

internal abstract class DjangoTemplatePartialTagMixin(node: ASTNode) : ASTWrapperPsiElement(node) {
    /**
     * The cast requires every subclass to also be a DjangoTemplatePartialTag. A tag with no name
     * leaves has no reference.
     */
    override fun getReference(): PsiReference? = (this as DjangoTemplatePartialTag).let { tag ->
        val name = djangoTemplatePartialName(tag) ?: return null
        DjangoTemplatePartialReference(tag, name.value, name.range)
    }
}

internal fun replacePartialName(element: PsiElement, range: TextRange, newName: String): PsiElement {
    // Each hyphen-separated segment must be non-empty, start with an underscore or letter, and
    // continue with underscores, letters or digits. For example, "card-body_2" passes, while
    // "card--x" (empty segment) and "2x" fail.
    if (!isValidPartialName(newName)) throw IncorrectOperationException()

    // The range is relative to the element's own text. For example, "partial card" with range
    // 8..12 and new name "list" becomes "partial list".
    val tagText = element.text.replaceRange(range.startOffset, range.endOffset, newName)
    // Parse the renamed tag in a scratch file and take the single element of the same type as the original.
    val replacement = PsiFileFactory.getInstance(element.project).createFileFromText(
        "rename.dtl",
        DjangoTemplateLanguage,
        "{% $tagText %}",
    ).let { file ->
        PsiTreeUtil.collectElements(file) { it.node.elementType == element.node.elementType }
            .singleOrNull()
            ?: throw IncorrectOperationException()
    }
    // The element placed in the tree by replace is returned, not the scratch copy.
    return element.replace(replacement)
}

private fun isValidPartialName(name: String): Boolean =
    name.split('-').all {
        it.isNotEmpty() &&
            (it.first() == '_' || it.first().isLetter()) &&
            it.drop(1).all { character -> character == '_' || character.isLetterOrDigit() }
    }

internal fun djangoTemplatePartialName(tag: PsiElement): DjangoTemplatePartialName? {
    val leaves = partialNameLeaves(tag)
    if (leaves.isEmpty()) return null
    // Offsets are made relative to the tag start. For example, a tag at 100 with name leaves
    // spanning 108..112 gives range 8..12.
    val range = TextRange(
        leaves.first().textOffset - tag.textOffset,
        leaves.last().textRange.endOffset - tag.textOffset,
    )
    return DjangoTemplatePartialName(
        tag.text.substring(range.startOffset, range.endOffset).filterNot(Char::isWhitespace),
        range,
    )
}

// Non-whitespace leaves after the tag keyword; for partialdef, only those before the "inline" keyword.
internal fun partialNameLeaves(tag: PsiElement): List<PsiElement> =
    PsiTreeUtil.collectElements(tag) { it.firstChild == null }
        .filterNot { it is PsiWhiteSpace }
        .drop(1)
        .let { values -> if (tag is DjangoTemplatePartialdefTag) values.takeWhile { it.node.elementType != DjangoTemplateTypes.INLINE } else values }
