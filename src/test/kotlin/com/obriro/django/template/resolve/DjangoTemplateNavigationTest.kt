/*
 * Checks the Django project settings service, the template roots derived from a settings module,
 * which HTML files parse as Django templates, and go-to and rename inside templates. The shared
 * site holds page.html, which reaches other templates by plain, relative and fragment names and
 * defines a partial. It also holds notes.html outside every root and mysite/other.py, a settings
 * module whose DIRS mixes several path expressions. JUnit 5 creates a new class instance for each
 * test by default, so every test builds a fresh site and the rename test's edits do not reach the
 * others.
 */
package com.obriro.django.template.resolve

import com.obriro.django.DjangoSite
import com.obriro.django.settings.DjangoProjectSettingsService
import com.obriro.django.settings.DjangoTemplateRootState
import com.obriro.host.Host
import com.obriro.host.goto
import com.obriro.host.psiTree
import com.obriro.host.rename
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DjangoTemplateNavigationTest {
    /**
     * In DIRS, BASE_DIR / "templates" and pathlib.Path(BASE_DIR) / "more" are path expressions,
     * "other" is a bare string, and UNKNOWN / "x" names an undefined variable; APP_DIRS adds the
     * templates folder of each installed app.
     */
    private val site = DjangoSite(
        mapOf(
            "templates/parts/row.html" to """{% partialdef cell %}<td></td>{% endpartialdef %}""",
            "templates/parts/page.html" to """
                {% extends "base.html" %}{% include "./row.html" %}{% include "../base.html" %}{% include "parts/row.html#cell" %}
                {% block content %}{% partialdef head %}<h1></h1>{% endpartialdef head %}{% partial head %}{% endblock %}
                {% include "parts/missing.html" %}
            """,
            "notes.html" to "<p>{% block x %}{% endblock %}</p>",
            "more/a.html" to "", "other/b.html" to "",
            "mysite/other.py" to """
                import pathlib
                BASE_DIR = pathlib.Path(__file__).resolve().parent.parent
                INSTALLED_APPS = ["polls"]
                TEMPLATES = [{"BACKEND": "django.template.backends.django.DjangoTemplates",
                              "DIRS": [BASE_DIR / "templates", pathlib.Path(BASE_DIR) / "more", "other", UNKNOWN / "x"], "APP_DIRS": True}]
            """,
        ),
    )
    private val page = "templates/parts/page.html"

    /**
     * Every marker passed here must occur in page; the result is the host's go-to output text.
     */
    private fun goto(marker: String, shift: Int = 1) = goto(site.project, page, site.offset(page, marker, shift))

    @Test
    fun `the settings service persists in the project folder and ticks on each change`() {
        val settings = DjangoProjectSettingsService.getInstance(site.project)
        val module = Host.module(site.project)
        assertEquals("mysite.settings", settings.activeSettingsModule(module))
        val ticks = settings.modificationTracker.modificationCount
        // The value is padded with spaces, and the assertion after reopening expects it trimmed.
        settings.setActiveSettingsModule(module, " other.settings ")
        // The same root is passed twice; the reopened settings hold it once.
        settings.setTemplateConfiguration(true, listOf(DjangoTemplateRootState(module.name, "file:///x"), DjangoTemplateRootState(module.name, "file:///x")))
        // Two setter calls raise the modification count by exactly two.
        assertEquals(ticks + 2, settings.modificationTracker.modificationCount)
        // Saving state and then opening a fresh project from the same folder shows the settings
        // are stored with the project's files.
        Host.saveState(site.project)
        val reopened = DjangoProjectSettingsService.getInstance(Host.openProject(site.folder))
        assertEquals("other.settings", reopened.activeSettingsModule(Host.module(site.project)))
        assertEquals(listOf(DjangoTemplateRootState(module.name, "file:///x")), reopened.templateRoots())
        // Passing null clears the active module, so the lookup gives null afterwards.
        settings.setActiveSettingsModule(module, null)
        assertEquals(null, settings.activeSettingsModule(module))
    }

    @Test
    fun `template roots come from DIRS expressions and app directories, unresolved ones are reported`() {
        // Analyses mysite.other rather than the active mysite.settings, and reads only its DIRS
        // and APP_DIRS.
        val analysed = DjangoTemplateRootsProvider.getInstance(site.project).analyzeSettings(Host.module(site.project), "mysite.other")
        val roots = analysed.roots.map { it.directory.path.removePrefix(site.folder.toString() + "/") }
        // Roots keep DIRS order and are followed by the app directory polls/templates; the bare
        // "other" resolves under the project folder, and UNKNOWN / "x" yields no root.
        assertEquals(listOf("templates", "more", "other", "polls/templates"), roots)
        // The unresolvable expression is reported and marks the lookup as incomplete, rather than
        // failing the analysis.
        assertTrue(analysed.hasUnresolvedExpressions)
        assertFalse(analysed.isLookupComplete)
    }

    @Test
    fun `html under an enabled root is a Django template, outside it is not`() {
        // notes.html contains a block tag too, so the only difference is whether the file lies
        // under a template root.
        assertTrue(psiTree(site.project, "templates/base.html").contains("TAG_BLOCK"))
        assertFalse(psiTree(site.project, "notes.html").contains("TAG_BLOCK"))
    }

    @Test
    fun `go to reaches templates by plain, relative and fragment names, parent blocks and partials`() {
        // "-> n" is the number of targets, followed by one indented line for each target.
        // "./row.html" is resolved against page's own folder and "../base.html" against its
        // parent. In "parts/row.html#cell", the file name and the partial name are separate
        // references.
        assertTrue(goto("\"base.html").endsWith("-> 1\n    templates/base.html:1\n"), goto("\"base.html"))
        assertTrue(goto("./row").contains("'./row.html' -> 1\n    templates/parts/row.html:1\n"))
        assertTrue(goto("../base").contains("'../base.html' -> 1\n    templates/base.html:1\n"))
        assertTrue(goto("parts/row.html#").contains("'parts/row.html' -> 1\n    templates/parts/row.html:1\n"))
        assertTrue(goto("cell\"").contains("'cell' -> 1\n    templates/parts/row.html:1: {% partialdef cell %}"))
        // The block name leads to the block of the same name in the parent template, base.html.
        assertTrue(goto("content %}").contains("'content' -> 1\n    templates/base.html:1: <html>"))
        // The name after endpartialdef leads to the partialdef on the same page.
        assertTrue(goto("head %}{% endblock").contains("'head' -> 1\n    templates/parts/page.html:2: {% block content %}{% partialdef head"))
        assertTrue(goto("missing.html").contains("-> 0"), goto("missing.html"))
    }

    @Test
    fun `rename through a template, block or partial reference rewrites the text`() {
        // Four renames at four references. The checks afterwards show that only the part after '#'
        // changes in the fragment name and that block and partial tags are rewritten in place.
        rename(site.project, page, site.offset(page, "./row"), "cells.html")
        rename(site.project, page, site.offset(page, "cell\""), "td")
        rename(site.project, page, site.offset(page, "content %}"), "main")
        rename(site.project, page, site.offset(page, "head %}{% endblock"), "top")
        val text = site.read(page)
        listOf("\"./cells.html\"", "\"parts/row.html#td\"", "{% block main %}", "{% partial top %}").forEach { assertTrue(text.contains(it), text) }
    }
}
