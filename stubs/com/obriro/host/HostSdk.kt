// Stand-in for PyCharm's Python SDK (the host is not available here): python3 on PATH,
// with its site-packages / dist-packages folders as library roots.
package com.obriro.host

import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.OrderRootType
import com.intellij.openapi.roots.RootProvider
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

class HostSdk(override val name: String, override val homePath: String, private val libraryPaths: List<String>) : Sdk {
    override val rootProvider: RootProvider = RootProvider { type: OrderRootType ->
        if (type == OrderRootType.CLASSES) {
            libraryPaths.mapNotNull { Host.environment.localFileSystem.findFileByPath(it) }.toTypedArray()
        } else {
            emptyArray<VirtualFile>()
        }
    }

    companion object {
        /** Asks python3 on PATH for its executable and library folders; null when there is none. */
        fun python(): HostSdk? {
            val script = "import sys, site; print(sys.executable); print(sys.version.split()[0]); " +
                "[print(p) for p in site.getsitepackages() + [site.getusersitepackages()]]"
            val lines = try {
                val process = ProcessBuilder("python3", "-c", script).redirectErrorStream(true).start()
                process.inputStream.bufferedReader().readLines().also { process.waitFor() }
            } catch (_: java.io.IOException) {
                return null
            }
            if (lines.size < 2) return null
            return HostSdk("Python ${lines[1]}", lines[0], lines.drop(2).filter { File(it).isDirectory })
        }
    }
}
