package com.obriro.django.projectWizard

import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.packaging.management.ui.PythonPackageManagerUI
import com.jetbrains.python.packaging.management.ui.installPackagesBackground

internal class DjangoProjectCreationServiceOperationsEnsureDjangoInstalledClosure1x2(
  private val service: DjangoProjectCreationService,
  private val sdk: Sdk,
) : suspend () -> Boolean {
  override suspend fun invoke(): Boolean {
    val result = PythonPackageManagerUI.forSdk(service.project, sdk).installPackagesBackground(listOf("django"))
    return result != null
  }
}
