/*
 * Builds a throwaway Django project on disk for tests and opens it in the host IDE only when a
 * test first asks for it. The constructor writes the stock SITE files merged with the caller's
 * files. It can then add a .idea/django.xml that names the folder's module and points it at
 * mysite.settings. Because the project opens lazily, anything written before the first use of
 * project is already on disk when the host loads it. write, read and offset all resolve paths
 * against folder. offset turns a text marker into a caret position for navigation checks.
 */
package com.obriro.django

import com.intellij.openapi.project.Project
import com.obriro.host.Host
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.readText
import kotlin.io.path.writeText

/** A small Django project written to a temporary folder, its settings module configured, opened through the host. */
class DjangoSite(files: Map<String, String> = emptyMap(), configured: Boolean = true) {
    /**
     * Each instance gets its own new temporary directory, so two sites never see each other's
     * files.
     */
    val folder: Path = Files.createTempDirectory("site")

    /**
     * This block runs after folder is set, because Kotlin runs property initialisers and init
     * blocks in declaration order.
     */
    init {
        (SITE + files).forEach { (path, text) -> write(path, text) }
        // With configured = false no django.xml is written, and the site opens without this
        // settings component.
        if (configured) {
            // The module name is the temporary folder's own name, which is also the module key
            // that other tests pass to the settings page.
            write(".idea/django.xml", """<project><component name="DjangoProjectSettings" template-support-enabled="true">""" +
                """<module name="${folder.fileName}" settings-module="mysite.settings"/></component></project>""")
        }
    }

    /**
     * Opening is deferred until first access, so every file written in init is in place when the
     * host reads the folder.
     */
    val project: Project by lazy { Host.openProject(folder) }

    /**
     * Creates missing parent folders, strips the raw string's common indentation with trimIndent
     * and overwrites any existing file. A newline is always appended, so an empty text produces a
     * file holding just "\n".
     */
    fun write(path: String, text: String) = folder.resolve(path).also { it.parent.createDirectories() }.writeText(text.trimIndent() + "\n")

    /**
     * Reads the whole file relative to folder, using Kotlin's default UTF-8.
     */
    fun read(path: String): String = folder.resolve(path).readText()

    /** The offset of [marker] in the file, plus [shift]. */
    fun offset(path: String, marker: String, shift: Int = 1): Int = read(path).indexOf(marker).also { require(it >= 0) { marker } } + shift

    companion object {
        /**
         * A minimal polls project. Its settings name mysite.urls, add a project-level templates
         * directory and turn on APP_DIRS. It has a namespaced polls URL config, a view that
         * renders polls/index.html and a filter library named poll_extras. Its templates exercise
         * the extends, load, filter, for and url syntax.
         */
        val SITE = mapOf(
            "manage.py" to """
                import os
                import sys

                if __name__ == "__main__":
                    os.environ.setdefault("DJANGO_SETTINGS_MODULE", "mysite.settings")
                    from django.core.management import execute_from_command_line
                    execute_from_command_line(sys.argv)
            """,
            "mysite/__init__.py" to "",
            "mysite/settings.py" to """
                from pathlib import Path

                BASE_DIR = Path(__file__).resolve().parent.parent
                SECRET_KEY = "test"
                INSTALLED_APPS = ["django.contrib.contenttypes", "django.contrib.auth", "polls"]
                ROOT_URLCONF = "mysite.urls"
                TEMPLATES = [
                    {
                        "BACKEND": "django.template.backends.django.DjangoTemplates",
                        "DIRS": [BASE_DIR / "templates"],
                        "APP_DIRS": True,
                    },
                ]
            """,
            "mysite/urls.py" to """
                from django.urls import include, path

                urlpatterns = [
                    path("polls/", include("polls.urls")),
                ]
            """,
            "polls/__init__.py" to "",
            "polls/urls.py" to """
                from django.urls import path

                from . import views

                app_name = "polls"
                urlpatterns = [
                    path("", views.index, name="index"),
                    path("<int:question_id>/", views.detail, name="detail"),
                ]
            """,
            "polls/views.py" to """
                from django.shortcuts import render
                from django.urls import reverse


                class Question:
                    question_text = ""


                def index(request):
                    latest = [Question()]
                    return render(request, "polls/index.html", {"latest_question_list": latest, "title": "Polls"})


                def detail(request, question_id):
                    return reverse("polls:detail", args=[question_id])
            """,
            "polls/templatetags/__init__.py" to "",
            "polls/templatetags/poll_extras.py" to """
                from django import template

                register = template.Library()


                @register.filter
                def shout(value):
                    return str(value).upper()
            """,
            "templates/base.html" to """
                <html><body>{% block content %}{% endblock %}</body></html>
            """,
            "polls/templates/polls/index.html" to """
                {% extends "base.html" %}
                {% load poll_extras %}
                {% block content %}
                <h1>{{ title|shout }}</h1>
                {% for question in latest_question_list %}<a href="{% url 'polls:detail' question.id %}">{{ question.question_text }}</a>{% endfor %}
                {% endblock %}
            """,
        )
    }
}
