/*
 * Checks that Django template text parses into the expected PSI elements. Each test writes a
 * template into a fresh project and inspects the printed PSI tree as text.
 */
package com.obriro.django.template

import com.obriro.host.Host
import com.obriro.host.psiTree
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DjangoTemplateParsingTest {
    /**
     * Each call creates a new temporary project with templates/page.dtl, opens it and returns the
     * host's printed PSI tree.
     */
    private fun parse(text: String): String {
        val folder = Files.createTempDirectory("site")
        folder.resolve("templates").createDirectories().resolve("page.dtl").writeText(text)
        return psiTree(Host.openProject(folder), "templates/page.dtl")
    }

    @Test
    fun `a template parses into its tags through the registered parser definition`() {
        // One line covers extends, block, a for loop with empty, a filter with an argument, an ==
        // comparison, "is not", an inline comment, a comment block and verbatim.
        val tree = parse(
            """{% extends "base.html" %}{% block content %}{% for x in items %}{{ x.y|default:"z" }}""" +
                """{% empty %}none{% endfor %}{% if a == b %}{# c #}{% endif %}{% if a is not None %}{% endif %}""" +
                """{% comment %}hidden{% endcomment %}{% verbatim %}{{ raw }}{% endverbatim %}{% endblock %}""",
        )
        // Only checks that each element name appears somewhere in the tree, not how the elements
        // are nested.
        listOf("EXTENDS_TAG", "BLOCK_TAG", "FOR_TAG", "EMPTY_TAG", "ENDFOR_TAG", "IF_TAG", "VARIABLE_BLOCK",
            "FILTER_CALL", "COMMENT", "VERBATIM_BLOCK", "ENDBLOCK_TAG").forEach { assertTrue(tree.contains(it), "$it in\n$tree") }
        // Valid input must produce no error elements at all.
        assertFalse(tree.contains("PsiErrorElement"), tree)
    }

    @Test
    fun `a broken tag becomes an error element and the rest still parses`() {
        // A tag that starts with a string instead of a name cannot parse. The later variable block
        // and if/endif must still appear, showing that parsing resumes after the bad tag.
        val tree = parse("""{% "broken" %}<p>{{ name }}</p>{% if ok %}yes{% endif %}""")
        assertTrue(tree.contains("PsiErrorElement"), tree)
        listOf("VARIABLE_BLOCK", "IF_TAG", "ENDIF_TAG").forEach { assertTrue(tree.contains(it), "$it in\n$tree") }
    }
}
