package com.obriro.django.projectWizard

import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope

internal class DjangoProjectCreationServiceOperationsGenerateProjectClosure1x2(
  private val directory: Path,
  private val packageName: String,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    DjangoProjectValidation.checkDestination(directory, packageName)
  }
}
