/*
 * Checks whether a string is a dotted Python import path. The string is split on dots, and each
 * segment must be an identifier, tested code point by code point so that a supplementary character
 * counts as one.
 */
package com.obriro.django.settings

internal object DjangoPythonImportPath {
    fun isValid(value: String): Boolean {
        // Empty segments fail, so "a..b", ".a" and "a." are all rejected, while "mysite.settings"
        // passes.
        return value.isNotEmpty() && value.split('.').all(::isPythonIdentifier)
    }

    private fun isPythonIdentifier(value: String): Boolean {
        if (value.isEmpty()) return false

        var offset = 0
        val firstCodePoint = value.codePointAt(offset)
        // The underscore is accepted explicitly because Java's Unicode identifier-start test
        // rejects it.
        if (firstCodePoint != '_'.code && !Character.isUnicodeIdentifierStart(firstCodePoint)) return false
        offset += Character.charCount(firstCodePoint)

        while (offset < value.length) {
            val codePoint = value.codePointAt(offset)
            if (codePoint != '_'.code && !Character.isUnicodeIdentifierPart(codePoint)) return false
            offset += Character.charCount(codePoint)
        }

        return true
    }
}
