package com.obriro.django.projectWizard

import com.intellij.openapi.module.Module
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope

internal class DjangoProjectCreationServiceOperationsValidateDestinationClosure1x2(
  private val service: DjangoProjectCreationService,
  private val module: Module,
  private val operations: DjangoProjectCreationServiceOperationsClosure,
  private val directory: Path,
  private val packageName: String,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    service.checkActive(module)
    operations.runner.requireLocalInterpreter()
    DjangoProjectValidation.checkDestination(directory, packageName)
    Files.createDirectories(directory)
  }
}
