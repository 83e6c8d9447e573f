/*
 * Checks go-to from template text into Python: library names in load tags, custom tags and
 * filters, variables, and the usages and gutter markers that link views and templates. The site
 * adds three tag libraries to DjangoSite's project. One library registers filters both by
 * decorator and by register.filter calls, two libraries define a filter of the same name, and one
 * registers a function imported from a helper module. index.html, views.py and base.html are not
 * written here, so the tests that use them rely on DjangoSite's own files.
 */
package com.obriro.django.template.resolve

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiDocumentManager
import com.obriro.django.DjangoSite
import com.obriro.host.Host
import com.obriro.host.goto
import com.obriro.host.markers
import com.obriro.host.usages
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import javax.swing.SwingUtilities

class DjangoTemplateTagsTest {
    /**
     * poll_extras registers whisper by passing lower_it to register.filter. other_extras registers
     * a second shout. imported registers loud from polls.helpers, which at first defines only
     * quiet.
     */
    private val site = DjangoSite(
        mapOf(
            "polls/templatetags/poll_extras.py" to """
                from django import template

                register = template.Library()


                @register.filter
                def shout(value):
                    return str(value).upper()


                @register.simple_tag
                def now_tag():
                    return ""


                def lower_it(value):
                    return str(value).lower()


                register.filter("whisper", lower_it)
            """,
            "polls/templatetags/other_extras.py" to """
                from django import template
                register = template.Library()
                @register.filter
                def shout(value):
                    return value
            """,
            "polls/templatetags/imported.py" to """
                from django import template
                from polls.helpers import loud
                register = template.Library()
                register.filter("loud", loud)
            """,
            "polls/helpers.py" to "def quiet(value):\n    return value",
            "polls/templates/polls/loops.html" to """
                {% for question in latest_question_list %}{% for c in question.choices %}{% empty %}-{% endfor %}{{ question.question_text }}{% endfor %}
                {% load imported %}{{ x|loud }}
            """,
            "polls/templates/polls/tags.html" to """
                {% load poll_extras %}{% load static %}{% load nope %}{% load whisper from poll_extras %}
                {{ x|shout }}{% now_tag %}{{ x|whisper }}
                {% load other_extras %}{{ x|shout }}
            """,
        ),
    )
    private val index = "polls/templates/polls/index.html"

    private fun goto(path: String, marker: String, shift: Int = 1) = goto(site.project, path, site.offset(path, marker, shift))

    /**
     * Each target must appear as its own line indented by four spaces, as go-to and usages print
     * target lines; the whole output becomes the failure message.
     */
    private fun assertLands(output: String, vararg targets: String) = targets.forEach { assertTrue(output.contains("\n    $it"), output) }

    @Test
    fun `load names reach the library module and the names registered in it`() {
        val tags = "polls/templates/polls/tags.html"
        // static is not a project file, so it lands on the Django package's own module outside the
        // project folder.
        assertLands(goto(tags, "poll_extras %}"), "polls/templatetags/poll_extras.py:1")
        assertLands(goto(tags, "static %}"), "/usr/lib/python3/dist-packages/django/templatetags/static.py:1")
        assertTrue(goto(tags, "nope").contains("'nope' -> 0"), goto(tags, "nope"))
        // A name registered by register.filter("whisper", lower_it) lands on lower_it's def, since
        // no function is named whisper.
        assertLands(goto(tags, "whisper from"), "polls/templatetags/poll_extras.py:16: def lower_it(value):")
    }

    @Test
    fun `custom tags and filters reach the registered function of the last loaded library`() {
        val tags = "polls/templates/polls/tags.html"
        // The first shout follows only {% load poll_extras %}, so it resolves there; the one after
        // {% load other_extras %} resolves to other_extras instead.
        assertLands(goto(tags, "shout }}{%"), "polls/templatetags/poll_extras.py:7: def shout(value):")
        assertLands(goto(tags, "now_tag"), "polls/templatetags/poll_extras.py:12: def now_tag():")
        assertLands(goto(tags, "shout }}\n"), "polls/templatetags/other_extras.py:4: def shout(value):")
        val loops = "polls/templates/polls/loops.html"
        // Unresolved at first, because polls.helpers has no loud yet.
        assertTrue(goto(loops, "loud").contains("'loud' -> 0"), goto(loops, "loud"))
        val helpers = Host.openInEditor(site.project, "polls/helpers.py")
        // The edit goes through the editor document inside a write command on the Swing event
        // thread and is committed, so the PSI sees the new def before the next go-to.
        SwingUtilities.invokeAndWait {
            WriteCommandAction.runWriteCommandAction(site.project, "Type", null, {
                val documents = PsiDocumentManager.getInstance(site.project)
                documents.getDocument(helpers)!!.insertString(0, "def loud(value):\n    return value\n\n\n")
                documents.commitAllDocuments()
            }, helpers)
        }
        // The same reference now resolves, so the earlier miss was not kept once the helper
        // changed.
        assertLands(goto(loops, "loud"), "polls/helpers.py:1: def loud(value):")
    }

    @Test
    fun `variables reach the view's context key, the for binding and class members`() {
        // A variable in index.html lands on the context key in the view that renders it. The
        // object of question.question_text lands on its for tag, and the attribute lands on the
        // class field in views.py.
        assertLands(goto(index, "title|"), "polls/views.py:11:")
        assertLands(goto(index, "question.question_text"), "$index:5: {% for question in latest_question_list %}")
        assertLands(goto(index, "question_text }}"), "polls/views.py:6: question_text = \"\"")
        val loops = "polls/templates/polls/loops.html"
        // In loops.html, question is bound by the outer loop, and the target is that loop's line,
        // which also holds the inner loop over c.
        assertLands(goto(loops, "question.question_text", 0), "$loops:1: {% for question in latest_question_list %}{% for c in")
    }

    @Test
    fun `usages of a context key list the template variables and markers show renderers, targets and blocks`() {
        val views = "polls/views.py"
        // Usages started from the "title" key in the view list the template line, with the
        // variable name in brackets.
        assertLands(usages(site.project, views, site.offset(views, "\"title\"")), "$index:4: <h1>{{ title|shout }}</h1> [title]")
        val marks = markers(site.project, index)
        // The markers on index.html link it to the view that renders it, to the template it
        // extends and to the blocks it overrides.
        listOf("Rendered by Python code", "Go to template", "Go to parent and overriding blocks").forEach { assertTrue(marks.contains(it), marks) }
        assertLands(marks, "index: template \"polls/index.html\"", "templates/base.html @ templates/base.html:1")
    }
}
