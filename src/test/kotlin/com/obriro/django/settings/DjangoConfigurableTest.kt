/*
 * Exercises the Django settings page registered as a project configurable. The test types
 * settings-module names, waits for the page's background check to settle on a status, applies to
 * DjangoProjectSettingsService, compares and resets. It ends by confirming the saved django.xml.
 * UI calls run on the event dispatch thread through invokeAndWait, and the page's module-internal
 * hooks are reached by reflection.
 */
package com.obriro.django.settings

import com.obriro.django.DjangoSite
import com.obriro.host.Host
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import javax.swing.SwingUtilities

class DjangoConfigurableTest {
    /**
     * Set in the test before any hook or edt call uses it.
     */
    private lateinit var page: DjangoConfigurable

    /** The page's internal test hooks (module-internal, so reached by their JVM names). */
    private fun hook(name: String, vararg args: Any?): Any? {
        var result: Any? = null
        // A Kotlin internal member's JVM name is its name, a "$" and a module suffix, so the
        // lookup matches the prefix. single() fails if two methods share that prefix.
        SwingUtilities.invokeAndWait { result = page.javaClass.methods.single { it.name.startsWith("$name\$") }.invoke(page, *args) }
        return result
    }

    /**
     * Runs action on the event dispatch thread and hands its result back to the test thread.
     */
    private fun <T> edt(action: () -> T): T {
        var result: Any? = null
        SwingUtilities.invokeAndWait { result = action() }
        @Suppress("UNCHECKED_CAST") return result as T
    }

    /** Types [text] into the module's settings-module field and waits for the status the analysis settles on. */
    private fun type(module: String, text: String?): String {
        // With a null text, nothing is typed, and the call only waits for the status produced by
        // reset.
        if (text != null) hook("typeModuleText", module, text)
        // Polls up to 50 times at 100 ms, about five seconds in all.
        repeat(50) {
            Thread.sleep(100)
            val status = hook("statusText", module) as String
            // The it > 4 condition forces at least five polls, half a second, so a status left
            // from the previous text is not taken before the new check starts.
            if (status != "Checking…" && it > 4) return status
        }
        // Fails if the page still reports "Checking…" after every poll.
        error("no status")
    }

    @Test
    fun `the registered page validates the settings module as typed, applies, compares and resets`() {
        // The extra packages make other.settings a second settings candidate.
        val site = DjangoSite(mapOf("other/__init__.py" to "", "other/settings/__init__.py" to ""))
        val project = site.project
        val module = site.folder.fileName.toString()
        // The page class comes from the single projectConfigurable extension. The host's top-level
        // construct function, compiled into HostProjectKt, builds the page for the project.
        val type = Class.forName(Host.extensions("com.intellij.projectConfigurable").single().className)
        page = Class.forName("com.obriro.host.HostProjectKt").getMethod("construct", Class::class.java, Any::class.java)
            .invoke(null, type, project) as DjangoConfigurable
        // createComponent has to run before reset so the fields exist to be filled.
        edt { page.createComponent(); page.reset() }

        assertEquals("Settings module found; 3 template directories detected", type(module, null)) // templates, polls/templates, django.contrib.auth's
        assertEquals("mysite.settings", hook("moduleText", module))
        assertEquals(listOf("mysite.settings", "other.settings"), hook("candidateValues", module))
        assertFalse(edt { page.isModified })
        // An empty name, a name with a space, and a name missing from the roots each get their own
        // status. A name that exists gives the plain found message.
        assertEquals("Not configured", type(module, ""))
        assertEquals("Not a valid Python import path", type(module, "my site.settings"))
        assertEquals("Settings module not found in the module's roots", type(module, "mysite.nosuch"))
        assertEquals("Settings module found", type(module, "other.settings"))
        // The typed but unapplied name already makes the page modified.
        assertTrue(edt { page.isModified })

        // A template root for this module that points at the polls folder.
        val root = DjangoTemplateRootState(module, Host.findFile(project, "polls").url)
        hook("setTemplateSupportEnabled", false)
        hook("setTemplateRoots", listOf(root))
        // apply writes the typed module, the disabled template support and the roots to the
        // project service.
        edt { page.apply() }
        val service = DjangoProjectSettingsService.getInstance(project)
        assertEquals("other.settings", service.activeSettingsModule(Host.module(project)))
        assertFalse(service.isTemplateSupportEnabled)
        assertEquals(listOf(root), service.templateRoots())
        assertFalse(edt { page.isModified })

        // Typing the earlier value and clearing the roots makes the page differ from the applied
        // state again.
        type(module, "mysite.settings")
        hook("setTemplateRoots", emptyList<DjangoTemplateRootState>())
        assertTrue(edt { page.isModified })
        // reset drops those edits and reloads the applied other.settings.
        edt { page.reset() }
        assertEquals("other.settings", hook("moduleText", module))
        assertFalse(edt { page.isModified })
        // Saving must write the applied module into .idea/django.xml.
        Host.saveState(project)
        assertTrue("settings-module=\"other.settings\"" in site.read(".idea/django.xml"), site.read(".idea/django.xml"))
    }
}
