package com.obriro.django.python

import com.obriro.django.DjangoSite
import com.obriro.host.goto
import com.obriro.host.psiTree
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import kotlin.io.path.readText
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DjangoPythonLibraryResolverTest {
    @Test
    fun `path() counts as Django's through a from-import or a module alias, never as a local function`() {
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
        fun targets(name: String) = goto(site.project, "checks.py", site.offset("checks.py", "\"$name\"", 2))
        assertEquals("DjangoUrlNameReference 'polls:detail' -> 1\n    polls/urls.py:4: urlpatterns = [u.path(\"<int:question_id>/\", None, name=\"detail\")]\n", targets("polls:detail"))
        assertTrue(targets("other:real").contains("-> 1\n    other/urls.py:8:"), targets("other:real"))
        assertEquals("DjangoUrlNameReference 'other:local' -> 0\n", targets("other:local"))
    }

    @Test
    fun `startproject's settings and urls and a views module parse without error elements`() {
        val made = Files.createTempDirectory("made")
        val run = ProcessBuilder("/usr/bin/python3", "-m", "django", "startproject", "made", made.toString()).inheritIO().start()
        assertTrue(run.waitFor(30, TimeUnit.SECONDS) && run.exitValue() == 0, "django startproject")
        val site = DjangoSite(
            listOf("made/settings.py", "made/urls.py").associateWith { made.resolve(it).readText() } + mapOf(
                "polls/views.py" to """
                    from django.http import Http404
                    from django.views import generic
                    from .models import *


                    class DetailView(generic.DetailView):
                        template_name = "polls/detail.html"

                        class Meta:
                            ordering = ("-id",)

                        def get_queryset(self, *args, **kwargs):
                            return super().get_queryset().filter(pk__gt=0)[:5]


                    @login_required(login_url="/login/")
                    def vote(request, question_id):
                        try:
                            choice = request.POST["choice"]
                        except (KeyError, ValueError) as error:
                            raise Http404(f"no choice {question_id}") from error
                        else:
                            total = count = 0
                            total += -1 if not choice else len(choice) * 2
                        with open("log") as log:
                            for line in log:
                                while line and line != "x":
                                    del line
                        return {"ok": True, "seen": {1, 2}, "none": None, "text": "a" 'b'}
                """,
            ),
        )
        for (path in listOf("made/settings.py", "made/urls.py", "polls/views.py")) {
            val tree = psiTree(site.project, path)
            assertFalse(tree.contains("PsiErrorElement"), tree)
            assertTrue(tree.contains("PyAssignmentStatement"), tree)
        }
        assertTrue(psiTree(site.project, "polls/views.py").let { "PyClassDeclaration: Meta" in it && "PyFunctionDeclaration: vote" in it && "PyTryExceptStatement" in it })
    }
}
