/*
 * Checks the color settings page for Django templates. Every key the demo text's tokens receive
 * must be described, every tag must map to a described key, and the display names must match the
 * bundle entries. The demo text is lexed with the page's own highlighter after its highlighting
 * tags are stripped.
 */
package com.obriro.django.template.highlighting

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.options.colors.ColorSettingsPage
import com.obriro.django.DjangoBundle
import com.obriro.host.Host
import java.util.ResourceBundle
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DjangoTemplateColorSettingsPageTest {
    @Test
    fun `the registered page's demo text gets only the keys it describes, each named from the bundle`() {
        Host.boot()
        // single() requires exactly one color settings page to be registered.
        val page = Host.extensions("com.intellij.colorSettingsPage").map { it.instance<ColorSettingsPage>() }.single()
        val described = page.attributeDescriptors.map { it.key }.toSet()
        val tags = page.additionalHighlightingTagToDescriptorMap
        assertTrue(described.containsAll(tags.values), "tags $tags")
        // Removes each extra highlighting tag's opening and closing marker so the lexer sees plain
        // template text.
        val text = tags.keys.fold(page.demoText) { text, tag -> text.replace("<$tag>", "").replace("</$tag>", "") }
        val used = mutableSetOf<TextAttributesKey>()
        // The loop walks every token until the lexer reports a null type, which marks the end of
        // the text.
        val lexer = page.highlighter.highlightingLexer.apply { start(text) }
        while (lexer.tokenType != null) {
            used += page.highlighter.getTokenHighlights(lexer.tokenType)
            lexer.advance()
        }
        // The demo must use at least six distinct keys, and all of them must be described on the
        // page.
        assertTrue(used.size >= 6 && described.containsAll(used), "used ${used.map { it.externalName }}, described ${described.map { it.externalName }}")

        val prefix = "color.settings.django.template."
        assertEquals(DjangoBundle.message("${prefix}display.name"), page.displayName)
        // Every bundle key under the prefix, except the display name, must match one descriptor
        // name. Comparing sorted lists also requires the counts to match.
        val bundled = ResourceBundle.getBundle("messages.DjangoBundle").keySet().filter { it.startsWith(prefix) && it != "${prefix}display.name" }
        assertEquals(bundled.map { DjangoBundle.message(it) }.sorted(), page.attributeDescriptors.map { it.displayName }.sorted())
    }
}
