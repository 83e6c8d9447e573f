package com.obriro.django.projectWizard

import com.intellij.openapi.module.Module
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope

internal class DjangoProjectCreationServiceOperationsConfigureModuleClosure1x2(
  private val service: DjangoProjectCreationService,
  private val module: Module,
  private val packageName: String,
  private val directory: Path,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    service.checkActive(module)
    configureDjangoModule(module, packageName)
    createDjangoRunConfiguration(module, directory)
  }
}
