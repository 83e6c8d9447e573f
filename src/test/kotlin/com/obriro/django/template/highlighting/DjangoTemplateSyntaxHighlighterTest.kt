/*
 * Checks the keys that the highlighter gives each kind of token in a Django template. The test
 * also checks that the text between template tags goes to the HTML layer rather than staying as
 * raw template characters.
 */
package com.obriro.django.template.highlighting

import com.obriro.host.Host
import com.obriro.host.highlight
import java.nio.file.Files
import kotlin.io.path.writeText
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DjangoTemplateSyntaxHighlighterTest {
    @Test
    fun `each token group gets its key and the HTML layer takes the text between tags`() {
        val folder = Files.createTempDirectory("site")
        // The file sits at the project root; the .dtl extension alone marks it as a template here.
        folder.resolve("page.dtl").writeText("""<p>{% if n >= 2 and not x %}{{ name|default:"guest" }}{% endif %}</p>{# note #}""")
        val lines = highlight(Host.openProject(folder), "page.dtl").lines()
        // Each output line has the form " 'text': keys", and the first line for a token text is
        // used, so a repeated token is checked at its first occurrence.
        fun keysOf(text: String) = lines.first { it.contains(" '$text': ") }.substringAfter("': ")
        // Each expected value is a prefix: the template key, then the default key it falls back
        // to. For "and", only the template operator key is checked.
        mapOf(
            "{%" to "OBRIRO_DJANGO_TEMPLATE_DELIMITER -> DEFAULT_BRACES",
            "if" to "OBRIRO_DJANGO_TEMPLATE_KEYWORD -> DEFAULT_KEYWORD",
            "name" to "OBRIRO_DJANGO_TEMPLATE_IDENTIFIER -> DEFAULT_IDENTIFIER",
            "\"guest\"" to "OBRIRO_DJANGO_TEMPLATE_STRING -> DEFAULT_STRING",
            "2" to "OBRIRO_DJANGO_TEMPLATE_NUMBER -> DEFAULT_NUMBER",
            ">=" to "OBRIRO_DJANGO_TEMPLATE_OPERATOR -> DEFAULT_OPERATION_SIGN",
            "and" to "OBRIRO_DJANGO_TEMPLATE_OPERATOR",
            " note " to "OBRIRO_DJANGO_TEMPLATE_COMMENT -> DEFAULT_BLOCK_COMMENT",
        ).forEach { (text, keys) -> assertTrue(keysOf(text).startsWith(keys), "$text: ${keysOf(text)}") }
        // No raw template-characters token is left, so the HTML layer lexed the text between tags.
        assertTrue(lines.none { "TEMPLATE_CHARACTERS" in it }, "the HTML layer lexes the template text")
        // HTML markup such as <p> gets the HTML key.
        assertTrue(keysOf("<p>").startsWith("HTML_CODE"), keysOf("<p>"))
    }
}
