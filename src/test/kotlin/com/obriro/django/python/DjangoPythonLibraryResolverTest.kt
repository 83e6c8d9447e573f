/*
 * Checks that URL names used in reverse() resolve only to path() calls that really come from
 * django.urls. The site reaches django.urls three ways: a plain from-import, a module alias and a
 * renamed import. It also shadows path with a local function whose names must not count.
 */
package com.obriro.django.python

import com.obriro.django.DjangoSite
import com.obriro.host.goto
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DjangoPythonLibraryResolverTest {
    @Test
    fun `path() counts as Django's through a from-import or a module alias, never as a local function`() {
        // The stock mysite/urls.py is replaced so that it also includes an "other" app with its
        // own local path function.
        val site = DjangoSite(
            mapOf(
                "mysite/urls.py" to """
                    from django.urls import include, path

                    urlpatterns = [
                        path("home/", include("polls.urls")),
                        path("other/", include("other.urls")),
                    ]
                """,
                "polls/urls.py" to """
                    import django.urls as u

                    app_name = "polls"
                    urlpatterns = [u.path("<int:question_id>/", None, name="detail")]
                """,
                "other/__init__.py" to "",
                "other/urls.py" to """
                    from django.urls import path as django_path


                    def path(route, view, name=None):
                        return route

                    app_name = "other"
                    urlpatterns = [path("x/", None, name="local"), django_path("y/", None, name="real")]
                """,
                "checks.py" to """
                    from django.urls import reverse

                    reverse("polls:detail", args=[1])
                    reverse("other:real")
                    reverse("other:local")
                """,
            ),
        )
        // The marker is the quoted name, and shift 2 puts the caret inside it, one character past
        // the opening quote. goto reports the reference, its name, the number of targets and each
        // target's file, line and text.
        fun targets(name: String) = goto(site.project, "checks.py", site.offset("checks.py", "\"$name\"", 2))
        assertEquals("DjangoUrlNameReference 'polls:detail' -> 1\n    polls/urls.py:4: urlpatterns = [u.path(\"<int:question_id>/\", None, name=\"detail\")]\n", targets("polls:detail"))
        assertTrue(targets("other:real").contains("-> 1\n    other/urls.py:8:"), targets("other:real"))
        // The name passed to the local path() registers nothing, so there are zero targets.
        assertEquals("DjangoUrlNameReference 'other:local' -> 0\n", targets("other:local"))
    }
}
