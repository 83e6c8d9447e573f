/*
 * Starts Django project creation from the new-project wizard. start first checks that a module and
 * an SDK exist, then launches a tracked coroutine that runs the creation operations and turns any
 * failure other than cancellation into an error notification. checkActive lets those operations
 * stop when the coroutine is cancelled or the project or module is disposed. Two top-level helpers
 * set the module's settings module and add a selected Django run configuration that runs manage.py
 * in the project directory.
 */
package com.obriro.django.projectWizard

import com.obriro.django.DjangoBundle
import com.obriro.django.run.DjangoRunConfiguration
import com.obriro.django.run.DjangoRunConfigurationType
import com.obriro.django.settings.DjangoProjectSettingsService
import com.intellij.execution.RunManager
import com.intellij.ide.wizard.NewProjectWizardActivityKey
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.util.text.StringUtil
import com.intellij.platform.backend.observation.launchTracked
import com.intellij.platform.backend.observation.trackActivityBlocking
import java.nio.file.Path
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

class DjangoProjectCreationService(
  internal val project: Project,
  private val coroutineScope: CoroutineScope,
) {
  fun start(
    module: Module?,
    sdk: Sdk?,
    directory: String,
    packageName: String,
  ) {
    if (module == null || sdk == null) {
      notify(DjangoBundle.message("django.wizard.error.sdk.module.missing"), NotificationType.ERROR)
      return
    }
    // Tracking under NewProjectWizardActivityKey lets the platform treat the wizard as busy until
    // the launched coroutine finishes.
    project.trackActivityBlocking(NewProjectWizardActivityKey) {
      // Runs the creation steps and reports a failure to the user
      coroutineScope.launchTracked {
        try {
          operations(module, sdk, Path.of(directory), packageName).run()
        } catch (e: CancellationException) {
          throw e
        } catch (e: DjangoProjectCreationException) {
          notify(e.message.orEmpty(), NotificationType.ERROR)
        } catch (e: Exception) {
          // A null message falls back to toString, so the notification still names the exception
          // class.
          notify(e.message ?: e.toString(), NotificationType.ERROR)
        }
      }
    }
  }

  private fun operations(module: Module, sdk: Sdk, directory: Path, packageName: String): DjangoProjectCreationOperations =
    DjangoProjectCreationOperations(sdk, this, module, directory, packageName)

  /**
   * Call between creation steps; either check ends the work through CancellationException, which
   * start rethrows instead of reporting.
   */
  internal suspend fun checkActive(module: Module) {
    currentCoroutineContext().ensureActive()
    if (project.isDisposed || module.isDisposed) {
      throw CancellationException("Django project was disposed")
    }
  }

  private fun notify(message: String, type: NotificationType) {
    // No notification is shown once the project is disposed.
    if (project.isDisposed) {
      return
    }
    NotificationGroupManager.getInstance()
      .getNotificationGroup(NOTIFICATION_GROUP)
      .createNotification(
        DjangoBundle.message("django.wizard.name"),
        StringUtil.escapeXmlEntities(message),
        type,
      )
      .notify(project)
  }

  companion object {
    const val NOTIFICATION_GROUP = "ObriRo.Django.ProjectCreation"
  }
}

fun configureDjangoModule(module: Module, packageName: String) {
    val settings = DjangoProjectSettingsService.getInstance(module.project)
    // Keep an already chosen settings module untouched
    if (settings.activeSettingsModule(module) == null) {
        // For example, packageName "mysite" gives the settings module "mysite.settings".
        settings.setActiveSettingsModule(module, "$packageName.settings")
    }
}

fun createDjangoRunConfiguration(module: Module, directory: Path) {
    val runManager = RunManager.getInstance(module.project)
    val settings = runManager.createConfiguration(
        DjangoBundle.message("django.wizard.run.configuration.name", module.name),
        DjangoRunConfigurationType::class.java,
    )
    val configuration = settings.configuration as DjangoRunConfiguration
    configuration.module = module
    configuration.useModuleSdk = true
    configuration.workingDirectory = directory.toString()
    // For example, directory "mysite" gives the script path "mysite/manage.py".
    configuration.manageScript = directory.resolve("manage.py").toString()
    configuration.useCustomCommand = false
    configuration.customCommand = ""
    configuration.additionalOptions = ""
    configuration.host = DjangoRunConfiguration.DEFAULT_HOST
    configuration.port = DjangoRunConfiguration.DEFAULT_PORT
    // The name is adjusted before adding if it clashes with an existing configuration, and the new
    // configuration becomes the selected one.
    runManager.setUniqueNameIfNeeded(settings)
    runManager.addConfiguration(settings)
    runManager.setSelectedConfiguration(settings)
}
