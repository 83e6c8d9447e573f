/*
 * Drives the IDE's new-project wizard with the Django generator. It checks name validation,
 * creation that runs startproject, and the resulting settings module and run configuration. wizard
 * boots the host and builds the dialog; create opens the generated folder and records every
 * notification posted on the project's bus. create then waits until configuration activities
 * finish, so the assertions see the final state.
 */
package com.obriro.django.projectWizard

import com.intellij.execution.RunManager
import com.intellij.ide.wizard.NewProjectWizardDialog
import com.intellij.ide.wizard.language.LanguageGeneratorNewProjectWizard
import com.intellij.notification.Notification
import com.intellij.notification.Notifications
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.platform.backend.observation.Observation
import com.obriro.django.run.DjangoRunConfiguration
import com.obriro.django.settings.DjangoProjectSettingsService
import com.obriro.host.Host
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.exists
import kotlin.io.path.writeText
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DjangoNewProjectWizardTest {
    /**
     * JUnit 5 makes a new instance for each test method, so this list starts empty in every test.
     */
    private val notifications = mutableListOf<Notification>()

    private fun wizard(directory: Path, name: String): NewProjectWizardDialog {
        Host.boot()
        // first() assumes the Django generator is the first registered language generator.
        return NewProjectWizardDialog(LanguageGeneratorNewProjectWizard.EP_NAME.extensionList.first(), directory, name)
    }

    private fun create(dialog: NewProjectWizardDialog): Project {
        // Subscribing right after opening catches the notifications posted while the wizard sets
        // the project up.
        val project = dialog.createProject { folder ->
            Host.openProject(folder).also { it.messageBus.connect().subscribe(Notifications.TOPIC, Notifications { notifications += it }) }
        }
        // Without this wait, the assertions could run before startproject and the
        // run-configuration setup have finished.
        runBlocking { Observation.awaitConfiguration(project) }
        return project
    }

    @Test
    fun `the wizard runs startproject, sets the settings module and selects a Django server configuration`() {
        // Only the parent folder exists; the "site" destination is left for the wizard to create.
        val directory = Files.createTempDirectory("wizard").resolve("site")
        val dialog = wizard(directory, "mysite")
        // An empty list means "mysite" passes validation.
        assertEquals(emptyList<Any>(), dialog.validate())
        val project = create(dialog)

        // No notifications means startproject succeeded and nothing conflicted.
        assertEquals(emptyList<Notification>(), notifications)
        assertTrue(directory.resolve("manage.py").exists() && directory.resolve("mysite/settings.py").exists())
        assertEquals("mysite.settings", DjangoProjectSettingsService.getInstance(project).activeSettingsModule(Host.module(project)))
        // The selected configuration is named after the folder "site", not the project name
        // "mysite", and uses the default address.
        val selected = RunManager.getInstance(project).selectedConfiguration!!.configuration as DjangoRunConfiguration
        assertEquals("Django server (site)", selected.name)
        assertEquals(listOf("runserver", "127.0.0.1:8000"), selected.commandArguments())
        // checkConfiguration throws on a missing or ambiguous manage.py, so passing means the
        // generated script was found.
        selected.checkConfiguration()
    }

    @Test
    fun `invalid names are refused and a destination conflict or a failed startproject reaches the user`() {
        val directory = Files.createTempDirectory("wizard")
        val invalid = "Project name must be a valid Python identifier without dots"
        // A hyphen, a dot, a keyword and a leading digit each break the identifier rule, while
        // "django" and "manage" get their own message. single() requires exactly one message per
        // name.
        assertEquals(listOf(invalid, invalid, invalid, invalid, "'django' is reserved", "'manage' is reserved"),
            listOf("my-site", "my.site", "class", "1site", "django", "manage").map { wizard(directory, it).validate().single().message })

        // An existing manage.py in the destination must be reported as a conflict.
        directory.resolve("manage.py").writeText("")
        create(wizard(directory, "mysite"))
        // Notification content is XML-escaped, so the quotes are unescaped before comparing.
        assertEquals(listOf("'manage.py' already exists in the project directory"), notifications.map { StringUtil.unescapeXmlEntities(it.content) })

        Files.delete(directory.resolve("manage.py"))
        notifications.clear()
        // "os" passes the wizard's validation, but startproject refuses it because it clashes with
        // an existing module. That failure must reach the user with the exit code.
        create(wizard(directory, "os"))
        assertTrue(notifications.single().content.startsWith("Django command failed (exit code 1):"), notifications.single().content)
        assertTrue(notifications.single().content.contains("conflicts with the name of an existing Python module"))
    }
}
