/*
 * Checks that Django URL references land on the path() entry in urls.py only when the namespaced
 * name and the arguments fit the route. The url template tag and reverse() calls are each tested
 * against the detail route, which takes one int parameter, question_id, and the index route, which
 * takes none. The last test checks that ROOT_URLCONF in settings reaches the root urls module.
 * polls/urls.py, mysite/urls.py and mysite/settings.py come from DjangoSite's own files unless a
 * test overrides them.
 */
package com.obriro.django.urls

import com.obriro.django.DjangoSite
import com.obriro.host.goto
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DjangoUrlNavigationTest {
    /**
     * Expected go-to output for the detail route, one target line in the host's indented format.
     */
    private val detail = "    polls/urls.py:8: path(\"<int:question_id>/\", views.detail, name=\"detail\"),\n"

    /** Where goto on the string opening at [marker] in [path] lands: the target lines, or "" for nothing. */
    private fun DjangoSite.targets(path: String, marker: String) =
        goto(project, path, offset(path, marker, 2)).substringAfter("\n", "(no reference)\n")

    @Test
    fun `url tag lands on the path call only when the namespaced name and the argument shape match`() {
        val site = DjangoSite(
            mapOf(
                "polls/templates/polls/links.html" to """
                    {% url "polls:detail" q.id %}
                    {% url "polls:detail" question_id=q.id %}
                    {% url "polls:detail" q.id 2 %}
                    {% url "polls:detail" pk=q.id %}
                    {% url "polls:detail" %}
                    {% url "detail" q.id %}
                    {% url "polls:nope" q.id %}
                """,
            ),
        )
        val path = "polls/templates/polls/links.html"
        // One positional argument, or the keyword question_id, fits the single parameter of the
        // detail route.
        assertEquals(detail, site.targets(path, "\"polls:detail\" q.id %"))
        assertEquals(detail, site.targets(path, "\"polls:detail\" question_id"))
        // Each misses: two positional arguments, the wrong keyword pk, no argument, a name without
        // its polls namespace, and an unknown name.
        listOf("\"polls:detail\" q.id 2", "\"polls:detail\" pk", "\"polls:detail\" %", "\"detail\"", "\"polls:nope\"")
            .forEach { assertEquals("", site.targets(path, it), it) }
    }

    @Test
    fun `reverse lands on the path call for matching args or kwargs, and nowhere on a mismatch`() {
        val site = DjangoSite(
            mapOf(
                "polls/checks.py" to """
                    from django.urls import reverse

                    reverse("polls:detail", args=[1])
                    reverse("polls:detail", args=(2,))
                    reverse("polls:detail", kwargs={"question_id": 3})
                    reverse(viewname="polls:index")
                    reverse("polls:detail", args=[1, 2])
                    reverse("polls:detail", kwargs={"pk": 3})
                    reverse("polls:index", args=[4])
                    reverse("polls:nope")
                """,
            ),
        )
        val path = "polls/checks.py"
        // args may be a list or a tuple, and kwargs a dict keyed by the parameter name.
        listOf("\"polls:detail\", args=[1]", "\"polls:detail\", args=(", "\"polls:detail\", kwargs={\"q")
            .forEach { assertEquals(detail, site.targets(path, it), it) }
        // reverse with only the viewname keyword and no arguments fits the parameterless index
        // route.
        assertEquals("    polls/urls.py:7: path(\"\", views.index, name=\"index\"),\n", site.targets(path, "\"polls:index\")"))
        // Each misses: one argument too many, a wrong keyword, an argument the index route doesn't
        // take, and an unknown name.
        listOf("\"polls:detail\", args=[1,", "\"polls:detail\", kwargs={\"p", "\"polls:index\", args", "\"polls:nope\"")
            .forEach { assertEquals("", site.targets(path, it), it) }
    }

    @Test
    fun `ROOT_URLCONF lands on the root urls module, and nowhere when that module is missing`() {
        val site = DjangoSite()
        // The default settings name mysite.urls, which lands on the first line of that module.
        assertEquals("    mysite/urls.py:1\n", site.targets("mysite/settings.py", "\"mysite.urls\""))
        // mysite/settings.py is overridden here with only a ROOT_URLCONF that names a module that
        // does not exist.
        val missing = DjangoSite(mapOf("mysite/settings.py" to """ROOT_URLCONF = "mysite.missing""""))
        assertEquals("", missing.targets("mysite/settings.py", "\"mysite.missing\""))
    }
}
