/*
 * Creates a Django project for a module as one suspending sequence in which each step relies on
 * the one before. Django must be importable before startproject runs, and the generated files must
 * be in the virtual file system before the module and run configuration are set up. Disk work runs
 * on the IO dispatcher and model changes on the EDT. service.checkActive(module) is called in
 * every step except the refresh, and an exception from any step ends run without the later steps.
 */
package com.obriro.django.projectWizard

import com.intellij.openapi.application.EDT
import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.python.packaging.management.ui.PythonPackageManagerUI
import com.jetbrains.python.packaging.management.ui.installPackagesBackground
import java.nio.file.Files
import java.nio.file.Path
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

// The creation steps, in order: destination, Django, startproject, file refresh, module and run configuration
internal class DjangoProjectCreationOperations(
  private val sdk: Sdk,
  private val service: DjangoProjectCreationService,
  private val module: Module,
  private val directory: Path,
  private val packageName: String,
) {
  /**
   * One runner bound to the chosen SDK serves the interpreter check, the Django check and
   * startproject.
   */
  private val runner = DjangoProjectPythonRunner(sdk)

  suspend fun run() {
    validateDestination()
    ensureDjangoInstalled()
    generateProject()
    refreshFiles()
    configureModule()
  }

  /**
   * The directory is created last, after the service, interpreter and destination checks, so a
   * rejected destination leaves the disk untouched; createDirectories also makes any missing
   * parents.
   */
  private suspend fun validateDestination() {
    withContext(Dispatchers.IO) {
      service.checkActive(module)
      runner.requireLocalInterpreter()
      DjangoProjectValidation.checkDestination(directory, packageName)
      Files.createDirectories(directory)
    }
  }

  // Django already in the interpreter is used as it is; otherwise it is installed and checked again
  private suspend fun ensureDjangoInstalled() {
    val verify: suspend () -> Unit = {
      service.checkActive(module)
      runner.verifyDjango()
    }
    try {
      verify()
      return
    } catch (e: DjangoProjectCreationException) {
      // A null result from the background install counts as failure and rethrows the first
      // verification error.
      val result = PythonPackageManagerUI.forSdk(service.project, sdk).installPackagesBackground(listOf("django"))
      if (result == null) {
        throw e
      }
    }
    // After an install, a failure of this second check propagates as the new exception.
    verify()
  }

  private suspend fun generateProject() {
    withContext(Dispatchers.IO) {
      // The destination is checked again just before startproject, since the install step runs in
      // between.
      DjangoProjectValidation.checkDestination(directory, packageName)
    }
    service.checkActive(module)
    runner.startProject(directory, packageName)
  }

  private suspend fun refreshFiles() {
    // If the directory is not found, the refresh is skipped and configureModule still runs.
    val root = withContext(Dispatchers.IO) {
      LocalFileSystem.getInstance().refreshAndFindFileByNioFile(directory)
    } ?: return
    // The coroutine suspends until the asynchronous, recursive refresh reports completion, so
    // configureModule sees the generated files.
    suspendCancellableCoroutine<Unit> { continuation ->
      LocalFileSystem.getInstance().refreshFiles(
        listOf(root),
        true,
        true,
      ) {
        // Resumes the waiting coroutine once the refresh has finished.
        continuation.resume(Unit)
      }
    }
  }

  private suspend fun configureModule() {
    withContext(Dispatchers.EDT) {
      service.checkActive(module)
      configureDjangoModule(module, packageName)
      createDjangoRunConfiguration(module, directory)
    }
  }
}
