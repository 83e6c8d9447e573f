package com.obriro.django.projectWizard

import com.intellij.openapi.application.EDT
import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.vfs.LocalFileSystem
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

// The creation steps, in order: destination, Django, startproject, file refresh, module and run configuration
internal class DjangoProjectCreationServiceOperationsClosure(
  private val sdk: Sdk,
  private val service: DjangoProjectCreationService,
  private val module: Module,
  private val directory: Path,
  private val packageName: String,
) : suspend (CoroutineScope) -> Unit {
  val runner = DjangoProjectPythonRunner(sdk)

  override suspend fun invoke(scope: CoroutineScope) {
    validateDestination()
    ensureDjangoInstalled()
    generateProject()
    refreshFiles()
    configureModule()
  }

  private suspend fun validateDestination() {
    withContext(
      Dispatchers.IO,
      DjangoProjectCreationServiceOperationsValidateDestinationClosure1x2(service, module, this, directory, packageName),
    )
  }

  // Django already in the interpreter is used as it is; otherwise it is installed and checked again
  private suspend fun ensureDjangoInstalled() {
    val verify = DjangoProjectCreationServiceOperationsEnsureDjangoInstalledClosure1x3(service, module, this)
    try {
      verify()
      return
    } catch (e: DjangoProjectCreationException) {
      if (!DjangoProjectCreationServiceOperationsEnsureDjangoInstalledClosure1x2(service, sdk)()) {
        throw e
      }
    }
    verify()
  }

  private suspend fun generateProject() {
    withContext(Dispatchers.IO, DjangoProjectCreationServiceOperationsGenerateProjectClosure1x2(directory, packageName))
    service.checkActive(module)
    runner.startProject(directory, packageName)
  }

  private suspend fun refreshFiles() {
    val root = withContext(Dispatchers.IO, DjangoProjectCreationServiceOperationsRefreshFilesRootClosure1x1(directory)) ?: return
    suspendCancellableCoroutine<Unit> { continuation ->
      LocalFileSystem.getInstance().refreshFiles(
        listOf(root),
        true,
        true,
        DjangoProjectCreationServiceOperationsRefreshFilesClosure1x2x1(continuation),
      )
    }
  }

  private suspend fun configureModule() {
    withContext(
      Dispatchers.EDT,
      DjangoProjectCreationServiceOperationsConfigureModuleClosure1x2(service, module, packageName, directory),
    )
  }
}
