// Stand-in for the IntelliJ platform's local file system (the host is not available here):
// the core environment's local file system, which reads the disk as it is now.
package com.intellij.openapi.vfs

import com.intellij.openapi.vfs.local.CoreLocalFileSystem
import java.nio.file.Path

class LocalFileSystem private constructor(private val fileSystem: CoreLocalFileSystem) {
    fun findFileByPath(path: String): VirtualFile? = fileSystem.findFileByPath(path)

    fun findFileByNioFile(path: Path): VirtualFile? = fileSystem.findFileByNioFile(path)

    fun refreshAndFindFileByNioFile(path: Path): VirtualFile? = fileSystem.findFileByNioFile(path)

    /**
     * Brings [files] (and, if [recursive], what lies below them) up to date with the disk, then runs [onFinish]
     * (on a pooled thread when [async]). The core file system reads the disk on every access, so no cached state
     * has to be dropped.
     */
    fun refreshFiles(files: Iterable<VirtualFile>, async: Boolean, recursive: Boolean, onFinish: Runnable?) {
        if (onFinish == null) return
        if (async) java.util.concurrent.ForkJoinPool.commonPool().execute(onFinish) else onFinish.run()
    }

    companion object {
        @JvmStatic
        fun getInstance(): LocalFileSystem =
            LocalFileSystem(VirtualFileManager.getInstance().getFileSystem(StandardFileSystems.FILE_PROTOCOL) as CoreLocalFileSystem)
    }
}
