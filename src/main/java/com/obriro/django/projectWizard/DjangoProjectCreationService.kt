package com.obriro.django.projectWizard

import com.obriro.django.DjangoBundle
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
    val selectedModule = module
    val selectedSdk = sdk
    if (selectedModule == null || selectedSdk == null) {
      notify(DjangoBundle.message("django.wizard.error.sdk.module.missing"), NotificationType.ERROR)
      return
    }
    project.trackActivityBlocking(NewProjectWizardActivityKey) {
      coroutineScope.launchTracked(
        block = DjangoProjectCreationServiceStartClosure1x1(this, selectedModule, selectedSdk, directory, packageName),
      )
    }
  }

  internal fun operations(module: Module, sdk: Sdk, directory: Path, packageName: String): DjangoProjectCreationServiceOperationsClosure =
    DjangoProjectCreationServiceOperationsClosure(sdk, this, module, directory, packageName)

  internal suspend fun checkActive(module: Module) {
    currentCoroutineContext().ensureActive()
    if (project.isDisposed || module.isDisposed) {
      throw CancellationException("Django project was disposed")
    }
  }

  internal fun notify(message: String, type: NotificationType) {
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
