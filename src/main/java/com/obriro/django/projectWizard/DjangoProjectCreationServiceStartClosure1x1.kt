package com.obriro.django.projectWizard

import com.intellij.notification.NotificationType
import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk
import java.nio.file.Path
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

// Runs the creation steps and reports a failure to the user
internal class DjangoProjectCreationServiceStartClosure1x1(
  private val service: DjangoProjectCreationService,
  private val module: Module,
  private val sdk: Sdk,
  private val directory: String,
  private val packageName: String,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    try {
      service.operations(module, sdk, Path.of(directory), packageName).invoke(scope)
    } catch (e: CancellationException) {
      throw e
    } catch (e: DjangoProjectCreationException) {
      service.notify(e.message.orEmpty(), NotificationType.ERROR)
    } catch (e: Exception) {
      service.notify(e.message ?: e.toString(), NotificationType.ERROR)
    }
  }
}
