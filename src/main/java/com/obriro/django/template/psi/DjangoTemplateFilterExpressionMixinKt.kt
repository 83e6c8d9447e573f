@file:JvmName("DjangoTemplateFilterExpressionMixinKt")

package com.obriro.django.template.psi

import com.obriro.django.urls.model.DjangoUrlArgumentShape
import com.intellij.openapi.util.TextRange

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
            if (index + 1 >= text.lastIndex) return null
            val escaped = text[index + 1]
            if (escaped != quote && escaped != '\\') return null
            append(escaped)
            index += 2
        }
    }
    return ParsedLiteral(value, TextRange(1, text.lastIndex))
}
