/*
 * Helpers that read block structure from template tags. templateTags gives the first element of
 * each tag's content in text order, and blockEvent sorts such tags into ones that open, close or
 * branch a block kind. Branch events carry the set of kinds they may sit in: else fits both if and
 * ifchanged. keywordElement and namedPart work on the leaf list from leaves, finding the keyword
 * and the name after it. The extension forms only delegate, and each needs its own JvmName because
 * it compiles to the same JVM signature as the top-level function of the same name.
 */
package com.obriro.django.template.inspection

import com.obriro.django.template.psi.DjangoTemplateAutoescapeTag
import com.obriro.django.template.psi.DjangoTemplateBlockTag
import com.obriro.django.template.psi.DjangoTemplateBlocktranslateTag
import com.obriro.django.template.psi.DjangoTemplateElifTag
import com.obriro.django.template.psi.DjangoTemplateElseTag
import com.obriro.django.template.psi.DjangoTemplateEmptyTag
import com.obriro.django.template.psi.DjangoTemplateEndautoescapeTag
import com.obriro.django.template.psi.DjangoTemplateEndblockTag
import com.obriro.django.template.psi.DjangoTemplateEndblocktranslateTag
import com.obriro.django.template.psi.DjangoTemplateEndfilterTag
import com.obriro.django.template.psi.DjangoTemplateEndforTag
import com.obriro.django.template.psi.DjangoTemplateEndifTag
import com.obriro.django.template.psi.DjangoTemplateEndifchangedTag
import com.obriro.django.template.psi.DjangoTemplateEndlanguageTag
import com.obriro.django.template.psi.DjangoTemplateEndlocalizeTag
import com.obriro.django.template.psi.DjangoTemplateEndpartialdefTag
import com.obriro.django.template.psi.DjangoTemplateEndspacelessTag
import com.obriro.django.template.psi.DjangoTemplateEndwithTag
import com.obriro.django.template.psi.DjangoTemplateFilterTag
import com.obriro.django.template.psi.DjangoTemplateForTag
import com.obriro.django.template.psi.DjangoTemplateIfTag
import com.obriro.django.template.psi.DjangoTemplateIfchangedTag
import com.obriro.django.template.psi.DjangoTemplateLanguageTag
import com.obriro.django.template.psi.DjangoTemplateLocalizeTag
import com.obriro.django.template.psi.DjangoTemplatePartialdefTag
import com.obriro.django.template.psi.DjangoTemplatePluralTag
import com.obriro.django.template.psi.DjangoTemplateSpacelessTag
import com.obriro.django.template.psi.DjangoTemplateTagBlock
import com.obriro.django.template.psi.DjangoTemplateTypes
import com.obriro.django.template.psi.DjangoTemplateWithTag
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil

/** The first element of each tag block's content, in document order. */
internal fun templateTags(file: PsiFile): List<PsiElement> =
    PsiTreeUtil.findChildrenOfType(file, DjangoTemplateTagBlock::class.java)
        .mapNotNull { it.tagContent?.firstChild }
        .sortedBy { it.textOffset }

/** How a tag affects block nesting; null for tags that don't open, close or branch a block. */
internal fun blockEvent(tag: PsiElement): BlockEvent? = when (tag) {
    is DjangoTemplateIfTag -> BlockEvent.Open(BlockKind.IF)
    is DjangoTemplateEndifTag -> BlockEvent.Close(BlockKind.IF)
    is DjangoTemplateForTag -> BlockEvent.Open(BlockKind.FOR)
    is DjangoTemplateEndforTag -> BlockEvent.Close(BlockKind.FOR)
    is DjangoTemplateAutoescapeTag -> BlockEvent.Open(BlockKind.AUTOESCAPE)
    is DjangoTemplateEndautoescapeTag -> BlockEvent.Close(BlockKind.AUTOESCAPE)
    is DjangoTemplateBlockTag -> BlockEvent.Open(BlockKind.BLOCK)
    is DjangoTemplateEndblockTag -> BlockEvent.Close(BlockKind.BLOCK)
    is DjangoTemplateFilterTag -> BlockEvent.Open(BlockKind.FILTER)
    is DjangoTemplateEndfilterTag -> BlockEvent.Close(BlockKind.FILTER)
    is DjangoTemplateWithTag -> BlockEvent.Open(BlockKind.WITH)
    is DjangoTemplateEndwithTag -> BlockEvent.Close(BlockKind.WITH)
    is DjangoTemplateLocalizeTag -> BlockEvent.Open(BlockKind.LOCALIZE)
    is DjangoTemplateEndlocalizeTag -> BlockEvent.Close(BlockKind.LOCALIZE)
    is DjangoTemplateSpacelessTag -> BlockEvent.Open(BlockKind.SPACELESS)
    is DjangoTemplateEndspacelessTag -> BlockEvent.Close(BlockKind.SPACELESS)
    is DjangoTemplateBlocktranslateTag -> BlockEvent.Open(BlockKind.BLOCKTRANSLATE)
    is DjangoTemplateEndblocktranslateTag -> BlockEvent.Close(BlockKind.BLOCKTRANSLATE)
    is DjangoTemplateIfchangedTag -> BlockEvent.Open(BlockKind.IFCHANGED)
    is DjangoTemplateEndifchangedTag -> BlockEvent.Close(BlockKind.IFCHANGED)
    is DjangoTemplateLanguageTag -> BlockEvent.Open(BlockKind.LANGUAGE)
    is DjangoTemplateEndlanguageTag -> BlockEvent.Close(BlockKind.LANGUAGE)
    is DjangoTemplatePartialdefTag -> BlockEvent.Open(BlockKind.PARTIALDEF)
    is DjangoTemplateEndpartialdefTag -> BlockEvent.Close(BlockKind.PARTIALDEF)
    is DjangoTemplateElifTag -> BlockEvent.Branch(setOf(BlockKind.IF))
    is DjangoTemplateElseTag -> BlockEvent.Branch(setOf(BlockKind.IF, BlockKind.IFCHANGED))
    is DjangoTemplateEmptyTag -> BlockEvent.Branch(setOf(BlockKind.FOR))
    is DjangoTemplatePluralTag -> BlockEvent.Branch(setOf(BlockKind.BLOCKTRANSLATE))
    else -> null
}

/** The tag's first non-whitespace leaf, or the tag itself if it has none. */
internal fun keywordElement(tag: PsiElement): PsiElement =
    leaves(tag).firstOrNull { it !is PsiWhiteSpace } ?: tag

/** The name following the tag keyword, with whitespace removed. The text range is relative to
 * [tag]'s own offset. */
internal fun namedPart(tag: PsiElement): NamedPart? {
    // The first non-whitespace leaf is taken as the keyword and the leaves after it as the name.
    val content = leaves(tag).filterNot { it is PsiWhiteSpace }
    // A tag with only its keyword has no name.
    if (content.size < 2) return null
    // Skip the keyword itself. Inline-partialdef content must not be mistaken for a name.
    val argumentLeaves = content.drop(1)
    // For partialdef, the name stops before the first INLINE leaf, so content such as `partialdef
    // card inline` yields only "card".
    val namedLeaves = if (tag is DjangoTemplatePartialdefTag) {
        argumentLeaves.takeWhile { it.node.elementType != DjangoTemplateTypes.INLINE }
    } else {
        argumentLeaves
    }
    // This can be empty when a partialdef's first argument is the INLINE leaf itself.
    if (namedLeaves.isEmpty()) return null
    // The range is made relative to the tag: a tag at offset 100 whose name leaves span 111 to 115
    // gives TextRange(11, 15).
    val from = namedLeaves.first().textOffset - tag.textOffset
    val to = (namedLeaves.last().textRange.endOffset) - tag.textOffset
    // The range covers the original text, inner whitespace included, but the returned name has
    // every whitespace character removed, so a span reading "a . b" yields "a.b".
    return NamedPart(tag.text.substring(from, to).filterNot { it.isWhitespace() }, TextRange(from, to))
}

/**
 * Collects every element without children, in the order collectElements visits them; an element
 * that has no children is itself its only leaf.
 */
internal fun leaves(element: PsiElement): List<PsiElement> =
    PsiTreeUtil.collectElements(element) { it.firstChild == null }.toList()

/**
 * Same result as leaves(this); the JvmName keeps it from clashing with the top-level function on
 * the JVM.
 */
@JvmName("leavesOf")
internal fun PsiElement.leaves(): List<PsiElement> = leaves(this)

/**
 * Delegates to the top-level templateTags, under its own JVM name to avoid the signature clash.
 */
@JvmName("templateTagsOf")
internal fun PsiFile.templateTags(): List<PsiElement> = templateTags(this)

/**
 * Delegates to the top-level namedPart, so null comes back in the same cases: no name after the
 * keyword, or none before an inline marker.
 */
@JvmName("namedPartOf")
internal fun PsiElement.namedPart(): NamedPart? = namedPart(this)
