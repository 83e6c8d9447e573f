package com.obriro.django.projectWizard

import com.intellij.openapi.module.Module

internal class DjangoProjectCreationServiceOperationsEnsureDjangoInstalledClosure1x3(
  private val service: DjangoProjectCreationService,
  private val module: Module,
  private val operations: DjangoProjectCreationServiceOperationsClosure,
) : suspend () -> Unit {
  override suspend fun invoke() {
    service.checkActive(module)
    operations.runner.verifyDjango()
  }
}
