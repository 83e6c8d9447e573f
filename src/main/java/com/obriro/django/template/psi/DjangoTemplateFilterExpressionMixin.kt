/*
 * Gives a quoted string inside a template filter expression its references: in extends and include
 * tags the string points at a template file (and optionally a partial), and as the first argument
 * of a url tag it points at a URL pattern. getReferences proceeds only when the expression has no
 * filter calls and holds a STRING child. parseLiteral unquotes that child, and its content range
 * is shifted to element-relative offsets before the parent tag decides which references to build.
 * urlArgumentShape summarizes the url tag's remaining arguments for the URL query.
 */
package com.obriro.django.template.psi

import com.obriro.django.urls.model.DjangoUrlArgumentShape
import com.obriro.django.urls.model.DjangoUrlQuery
import com.intellij.extapi.psi.ASTWrapperPsiElement
import com.intellij.lang.ASTNode
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiReference

internal abstract class DjangoTemplateFilterExpressionMixin(
    node: ASTNode,
) : ASTWrapperPsiElement(node) {
    override fun getReferences(): Array<PsiReference> {
        val filterExpression = this as DjangoTemplateFilterExpression
        if (filterExpression.filterCallList.isNotEmpty()) return PsiReference.EMPTY_ARRAY
        val stringNode = node.findChildByType(DjangoTemplateTypes.STRING) ?: return PsiReference.EMPTY_ARRAY
        val literal = parseLiteral(stringNode.text) ?: return PsiReference.EMPTY_ARRAY
        // literal.range is relative to the string token, so adding the token's offset within this
        // element makes it a valid reference range here; a string starting at offset 3 turns
        // content range (1,2) into (4,5).
        val literalRange = literal.range.shiftRight(stringNode.startOffset - textRange.startOffset)

        return when (val tag = parent) {
            is DjangoTemplateExtendsTag, is DjangoTemplateIncludeTag -> {
                val text = filterExpression.text
                // The search starts at the content start so that a '#' earlier in the expression
                // text is never taken as the separator.
                val separator = text.indexOf('#', startIndex = literalRange.startOffset)
                // "file#partial": one reference for the partial name, one for the template file
                if (literal.value.contains('#') &&
                    separator in literalRange.startOffset..<literalRange.endOffset
                ) {
                    // For 'base.html#body' the content range is (1,15) and '#' sits at 10, so the
                    // partial reference covers (11,15) "body" and the file reference covers (1,10)
                    // "base.html"; the partial reference comes first.
                    arrayOf(
                        DjangoTemplateReference(filterExpression, literal.value, TextRange(separator + 1, literalRange.endOffset)),
                        DjangoTemplateReference(
                            filterExpression,
                            literal.value,
                            TextRange(literalRange.startOffset, separator),
                            filePart = true,
                        ),
                    )
                } else {
                    arrayOf(DjangoTemplateReference(filterExpression, literal.value, literalRange))
                }
            }
            is DjangoTemplateUrlTag -> {
                // Only the first expression names the URL; the later ones are its arguments and
                // get no reference.
                if (tag.filterExpressionList.firstOrNull() !== filterExpression) return PsiReference.EMPTY_ARRAY
                val module = ModuleUtilCore.findModuleForPsiElement(filterExpression) ?: return PsiReference.EMPTY_ARRAY
                arrayOf(
                    DjangoTemplateUrlReference(
                        filterExpression,
                        module,
                        DjangoUrlQuery(literal.value, tag.urlArgumentShape()),
                        literalRange,
                    ),
                )
            }
            else -> PsiReference.EMPTY_ARRAY
        }
    }
}

/**
 * Everything after the first expression counts as positional, so {% url 'detail' pk %} yields
 * Positional(1). Mixing positional and keyword arguments, or a kwarg without a first child, gives
 * Unknown, and duplicate keyword names collapse into one.
 */
internal fun DjangoTemplateUrlTag.urlArgumentShape(): DjangoUrlArgumentShape {
    val positionalCount = (filterExpressionList.size - 1).coerceAtLeast(0)
    val keywordNames = kwargList.map { it.firstChild?.text ?: return DjangoUrlArgumentShape.Unknown }.toSet()
    return when {
        positionalCount > 0 && keywordNames.isNotEmpty() -> DjangoUrlArgumentShape.Unknown
        positionalCount > 0 -> DjangoUrlArgumentShape.Positional(positionalCount)
        keywordNames.isNotEmpty() -> DjangoUrlArgumentShape.Keyword(keywordNames)
        else -> DjangoUrlArgumentShape.None
    }
}

internal data class ParsedLiteral(
    val value: String,
    val range: TextRange,
)

/**
 * Accepts only single- or double-quoted text whose only escapes are backslash-quote and
 * backslash-backslash; 'it\'s' yields it's with range (1,6). The range always spans everything
 * between the quotes.
 */
internal fun parseLiteral(text: String): ParsedLiteral? {
    if (text.length < 2) return null
    val quote = text.first()
    if ((quote != '\'' && quote != '"') || text.last() != quote) return null
    val value = buildString {
        var index = 1
        while (index < text.lastIndex) {
            val character = text[index]
            if (character != '\\') {
                append(character)
                index++
                continue
            }
            // A backslash right before the closing quote would consume it, so the literal is
            // rejected.
            if (index + 1 >= text.lastIndex) return null
            val escaped = text[index + 1]
            if (escaped != quote && escaped != '\\') return null
            append(escaped)
            index += 2
        }
    }
    return ParsedLiteral(value, TextRange(1, text.lastIndex))
}
