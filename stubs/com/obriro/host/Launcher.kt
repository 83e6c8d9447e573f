// Stand-in for the IDE's front end (the host is not available here): opens a folder as a project
// and runs one command per kind of job, calling the plug-in's registered classes as the IDE would.
package com.obriro.host

import com.intellij.execution.ProgramRunnerUtil
import com.intellij.execution.RunManager
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.impl.EditConfigurationsDialog
import com.intellij.facet.FacetManager
import com.intellij.facet.FacetTypeRegistry
import com.intellij.facet.impl.ui.FacetEditorWindow
import com.intellij.ide.wizard.NewProjectWizardDialog
import com.intellij.ide.wizard.language.LanguageGeneratorNewProjectWizard
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.observation.Observation
import com.obriro.django.settings.DjangoProjectSettingsService
import java.nio.file.Files
import javax.swing.SwingUtilities
import kotlinx.coroutines.runBlocking
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.DebugUtil
import java.nio.file.Path
import kotlin.system.exitProcess

private const val USAGE = """usage: Launcher PROJECT_DIR COMMAND [ARGS]
commands:
  psi FILE             print the PSI tree of a file
  inspect FILE         run every registered inspection on the file and print its problems and numbered fixes
  fix FILE N [CHOICE]  apply fix N (answering a chooser with CHOICE) and print the file
  goto FILE OFFSET     print where each reference at the offset resolves
  usages FILE OFFSET   print the usages of the Python string, target or function at the offset
  markers FILE         print the gutter markers of the file
  rename FILE OFFSET NEW  rename through the reference at the offset and print the file
  highlight FILE       print each token's range, text and attribute keys (with fallbacks)
  colors               show the colour settings pages in windows
  run-config NAME      open the run configuration NAME in its editor (made from the Django type if new)
  run NAME             run the configuration NAME and print its output until it ends
  settings             open the Django settings page with OK, Apply and Cancel
  tables FILE OFFSET   print the table name of the model class at the offset and the data source's tables of that name
  facet                open the module's Django DB facet editor (adding the facet if the module has none)
  new-project NAME [--ui]   make PROJECT_DIR a new Django project with package NAME through the wizard"""

fun main(args: Array<String>) {
    try {
        launch(args)
    } catch (error: Throwable) {
        error.printStackTrace()
        exitProcess(1)
    }
}

private fun launch(args: Array<String>) {
    if (args.size < 2) {
        System.err.println(USAGE)
        exitProcess(2)
    }
    if (args[1] == "new-project") newProject(Path.of(args[0]).toAbsolutePath().normalize(), args[2], "--ui" in args)
    val project = Host.openProject(Path.of(args[0]))
    val arguments = args.drop(2)
    when (args[1]) {
        "psi" -> println(psiTree(project, arguments[0]))
        "highlight" -> print(highlight(project, arguments[0]))
        "inspect" -> print(inspect(project, arguments[0]))
        "fix" -> print(fix(project, arguments[0], arguments[1].toInt(), arguments.getOrNull(2)?.toInt()))
        "goto" -> print(goto(project, arguments[0], arguments[1].toInt()))
        "usages" -> print(usages(project, arguments[0], arguments[1].toInt()))
        "markers" -> print(markers(project, arguments[0]))
        "tables" -> print(tables(project, arguments[0], arguments[1].toInt()))
        "rename" -> print(rename(project, arguments[0], arguments[1].toInt(), arguments[2]))
        "colors" -> {
            showColorPages()
            awaitWindows()
        }
        "settings" -> {
            val page = construct(Class.forName(Host.extensions("com.intellij.projectConfigurable").single().className), project)
            println("applied: " + ShowSettingsUtil.getInstance().editConfigurable(project, page as Configurable))
        }
        "facet" -> {
            val type = FacetTypeRegistry.getInstance().facetTypes.single()
            val manager = FacetManager.getInstance(Host.module(project))
            val facet = manager.getFacetByType(type.id) ?: manager.addFacet(type, type.defaultFacetName, null)
            SwingUtilities.invokeAndWait { FacetEditorWindow.open(facet) }
            awaitWindows()
        }
        "run-config" -> {
            val manager = RunManager.getInstance(project)
            // The first registered configuration type is taken without asking, whereas the IDE's
            // Add Configuration popup lets the user choose among the types.
            val type = ConfigurationType.CONFIGURATION_TYPE_EP.extensionList.first()
            val settings = manager.findConfigurationByName(arguments[0]) ?: manager.createConfiguration(arguments[0], type.configurationFactories[0])
            println("applied: " + EditConfigurationsDialog(settings).showAndGet())
        }
        "run" -> {
            val settings = RunManager.getInstance(project).findConfigurationByName(arguments[0]) ?: error("no run configuration ${arguments[0]}")
            val handler = ProgramRunnerUtil.executeConfiguration(settings, DefaultRunExecutor.getRunExecutorInstance()) ?: exitProcess(1)
            handler.waitFor()
            Host.saveState(project)
            exitProcess(handler.exitCode ?: 1)
        }
        else -> {
            System.err.println(USAGE)
            exitProcess(2)
        }
    }
    Host.saveState(project)
    exitProcess(0)
}

private fun newProject(directory: Path, name: String, ui: Boolean): Nothing {
    Host.boot()
    // The wizard is built from the first registered language generator, whereas the IDE's New
    // Project dialog lists every generator for the user to pick.
    val dialog = NewProjectWizardDialog(LanguageGeneratorNewProjectWizard.EP_NAME.extensionList.first(), directory, name)
    if (ui && !dialog.showAndGet()) exitProcess(1)
    // Without --ui the dialog is never shown; its fields are only validated, and the errors that
    // the IDE would show inside the dialog are printed instead.
    val errors = if (ui) emptyList() else dialog.validate()
    errors.forEach { System.err.println("Error: ${it.message}") }
    if (errors.isNotEmpty()) exitProcess(1)
    val project = dialog.createProject { Host.openProject(it) }
    runBlocking { Observation.awaitConfiguration(project) }
    Files.list(directory).sorted().forEach { println("file: ${directory.relativize(it)}") }
    val module = ModuleManager.getInstance(project).modules.first()
    println("settings module: " + DjangoProjectSettingsService.getInstance(project).activeSettingsModule(module))
    val manager = RunManager.getInstance(project)
    manager.allSettings.forEach { println("run configuration: ${it.name}" + if (it == manager.selectedConfiguration) " (selected)" else "") }
    Host.saveState(project)
    exitProcess(0)
}

/** Waits until the user has closed every window. */
fun awaitWindows() {
    while (java.awt.Window.getWindows().any { it.isDisplayable }) Thread.sleep(200)
}

fun psiTree(project: Project, path: String): String {
    val file = Host.openInEditor(project, path)
    return file.viewProvider.allFiles.joinToString("\n") { DebugUtil.psiToString(it, true, false) }
}
