package com.obriro.django.projectWizard

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope

internal class DjangoProjectCreationServiceOperationsRefreshFilesRootClosure1x1(
  private val directory: Path,
) : suspend (CoroutineScope) -> VirtualFile? {
  override suspend fun invoke(scope: CoroutineScope): VirtualFile? =
    LocalFileSystem.getInstance().refreshAndFindFileByNioFile(directory)
}
