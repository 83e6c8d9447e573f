// Stand-in for the IntelliJ platform's module file index (the host is not available here).
package com.intellij.openapi.roots

import com.intellij.openapi.vfs.VirtualFile

fun interface ModuleFileIndex {
    fun isInContent(file: VirtualFile): Boolean
}
