// Stand-in for the IntelliJ platform's root provider (the host is not available here).
package com.intellij.openapi.roots

import com.intellij.openapi.vfs.VirtualFile

fun interface RootProvider {
    fun getFiles(rootType: OrderRootType): Array<VirtualFile>
}
