/*
 * Runs the Django template inspections over sample templates in a DjangoSite project and checks
 * the problems they report and the quick fixes they offer. found turns each reported problem into
 * one comparable string, so each assertion is a plain list comparison. The first test checks a
 * template full of mistakes against a correct one. The second checks that turning template support
 * off leaves only the structural check. The third applies fixes one after another until the page
 * inspects clean.
 */
package com.obriro.django.template.inspection

import com.intellij.openapi.fileEditor.FileEditorManager
import com.obriro.django.DjangoSite
import com.obriro.host.fix
import com.obriro.host.problems
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.io.path.exists

class DjangoTemplateInspectionsTest {
    /**
     * Python source of a tag library that registers one simple tag, hello; the fix test writes it
     * into two library modules so the load fix has two libraries to offer.
     */
    private val hello = "from django import template\nregister = template.Library()\n\n@register.simple_tag\ndef hello():\n    return 'hi'\n"

    /**
     * Each (inspection name, problem) pair becomes "short name 'flagged text' description", with
     * the flagged text cut from the file by the problem's file range; for example,
     * DjangoTemplateEndName on sidebar becomes "EndName 'sidebar' End name ...". This relies on
     * read(path) returning the same text the range was computed on.
     */
    private fun DjangoSite.found(path: String) = problems(project, path).map { (name, problem) ->
        val range = problem.textRange
        "${name.removePrefix("DjangoTemplate")} '${read(path).substring(range.startOffset, range.endOffset)}' ${problem.descriptionTemplate}"
    }

    @Test
    fun `each registered inspection reports its problem, and correct templates with built-ins stay quiet`() {
        // bad.html holds one mistake for each inspection, while good.html uses the same constructs
        // correctly, adds built-ins such as static, i18n, now, csrf_token, url and trans, and has
        // a "#}" inside a string literal that must not count as a stray comment closer.
        val site = DjangoSite(mapOf(
            "templates/bad.html" to """
                {% load static %}
                {% extends "base.html" %}
                {% load nosuchlib %}
                {% block content %}{{ v|nosuchfilter }}{% if a==b %}x{% endif %}{% endblock sidebar %}
                {% block content %}{% endblock %}
                {% partial card %}{% nosuchtag %}{% include "missing.html" %}
                Price #} 5
                {% comment %} todo
            """,
            "templates/good.html" to """
                {# note #}{% extends "base.html" %}
                {% load static poll_extras %}{% load i18n %}
                {% block content %}{% block inner %}{% partialdef card %}{% partialdef x %}{% endpartialdef x %}{% endpartialdef card %}{% endblock inner %}
                {% if a == b %}{{ v|lower|date:"Y"|shout }}{% elif n >= 3 %}{% now "Y" %}{% endif %}{% csrf_token %}{% static "a.css" %}
                {% partial card %}{% include "base.html" %}{% url 'polls:index' %}{% trans "Hi" %}{{ "#}" }}
                {% comment %}x{% endcomment %}{% endblock content %}
            """,
        ))
        // assertEquals also compares order. The list runs by inspection name, and within
        // BrokenComment the unclosed comment comes before the stray '#}', even though the '#}'
        // appears first in the text. ExtendsPosition fires because {% load static %} precedes the
        // extends tag.
        assertEquals(listOf(
            "BrokenComment '{% comment %}' Unclosed comment",
            "BrokenComment '#}' Unexpected '#}' outside a comment",
            "ComparisonSpacing '==' Comparison operator should be surrounded by spaces",
            "DuplicateBlock 'content' Block 'content' is defined more than once",
            "EndName 'sidebar' End name 'sidebar' does not match 'content'",
            "ExtendsPosition 'extends' {% extends %} must be the first tag in the template",
            "UnresolvedFilter 'nosuchfilter' Unresolved filter 'nosuchfilter'",
            "UnresolvedLibrary 'nosuchlib' Unresolved tag library 'nosuchlib'",
            "UnresolvedPartial 'card' Unresolved partial 'card'",
            "UnresolvedTag 'nosuchtag' Unresolved tag 'nosuchtag'",
            "UnresolvedTemplate 'missing.html' Unresolved template 'missing.html'",
        ), site.found("templates/bad.html"))
        // good.html loads poll_extras and uses its shout filter without writing that library here,
        // so both must come from DjangoSite's own files. Otherwise UnresolvedLibrary would fire,
        // as it does for nosuchlib.
        assertEquals(emptyList<String>(), site.found("templates/good.html"))
    }

    @Test
    fun `with template support off a dtl template gets only the structural inspections`() {
        // The .dtl template contains an unresolved library, tag and filter and a mismatched end
        // name, so the result shows which checks survive with support off.
        val site = DjangoSite(mapOf("templates/t.dtl" to "{% load nosuchlib %}{% nosuchtag %}{{ v|nosuchfilter }}{% block a %}{% endblock b %}"), configured = false)
        // The settings file is written after the site is built; its module entry is named after
        // the project folder.
        site.write(".idea/django.xml", """<project><component name="DjangoProjectSettings" template-support-enabled="false">""" +
            """<module name="${site.folder.fileName}" settings-module="mysite.settings"/></component></project>""")
        // Only the end-name check remains; the three unresolved-name checks go quiet.
        assertEquals(listOf("EndName 'b' End name 'b' does not match 'a'"), site.found("templates/t.dtl"))
    }

    @Test
    fun `the quick fixes edit the template and create the missing file until it inspects clean`() {
        // page.html carries exactly one problem for each fix used below, and hello is defined in
        // both greet and hello_tags.
        val site = DjangoSite(mapOf(
            "polls/templatetags/greet.py" to hello,
            "polls/templatetags/hello_tags.py" to hello,
            "templates/page.html" to """
                {% extends "base.html" %}
                {% block content %}{% if a!=b %}{% hello %}{% endif %}{% include "parts/missing.html" %}{% endblock sidebar %}
                {% comment %} todo
            """,
        ))
        val project = site.project
        // Problems are collected again on every call because each fix rewrites the file. The fixes
        // of all problems are flattened into one list, and fix takes the chosen one by its 1-based
        // position; choice picks an entry from the chooser the fix lists in its output.
        fun apply(fixName: String, choice: Int? = null): String {
            val names = problems(project, "templates/page.html").flatMap { (_, problem) -> problem.fixes.orEmpty().map { it.name } }
            return fix(project, "templates/page.html", names.indexOf(fixName) + 1, choice)
        }
        apply("Close comment")
        apply("Change to 'content'")
        apply("Add spaces around '!='")
        // Choice 2 picks hello_tags, which gives the "{% load hello from hello_tags %}" line
        // inserted after the extends tag in the expected text below.
        val load = apply("Load 'hello' from library…", 2)
        assertTrue("choice 1: greet\n  choice 2: hello_tags" in load, load)
        // Choice 1 is the project-level templates root; the two checks that follow prove that the
        // polls app's templates directory was offered as the second choice.
        val create = apply("Create template 'parts/missing.html'", 1)
        assertTrue("choice 1: ${site.folder.fileName} — ${site.folder}/templates/parts/missing.html" in create, create)
        assertTrue("choice 2: ${site.folder.fileName} — ${site.folder}/polls/templates/parts/missing.html" in create, create)

        // The expected text shows every fix together: a new line closing the comment, the end name
        // changed to content, spaces around !=, and the load tag placed after extends.
        assertEquals("""
            {% extends "base.html" %}
            {% load hello from hello_tags %}
            {% block content %}{% if a != b %}{% hello %}{% endif %}{% include "parts/missing.html" %}{% endblock content %}
            {% comment %} todo
            {% endcomment %}
        """.trimIndent(), site.read("templates/page.html"))
        val created = site.folder.resolve("templates/parts/missing.html")
        // Only the chosen location gets the new file.
        assertTrue(created.exists() && !site.folder.resolve("polls/templates/parts/missing.html").exists())
        // The created template is opened in the editor as the last of its open files.
        assertEquals(created.toString(), FileEditorManager.getInstance(project).openFiles.last().path)
        assertEquals(emptyList<String>(), site.found("templates/page.html"))
    }
}
