// Stand-in for the IntelliJ platform's order enumerator (the host is not available here).
// A module here depends on no other module and has no libraries but its SDK.
package com.intellij.openapi.roots

import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Processor

class OrderEnumerator private constructor(private val module: Module) {
    private var withSdk = true

    fun withoutSdk(): OrderEnumerator = apply { withSdk = false }

    fun withoutLibraries(): OrderEnumerator = this

    fun recursively(): OrderEnumerator = this

    fun exportedOnly(): OrderEnumerator = this

    fun forEachModule(processor: Processor<in Module>) {
        processor.process(module)
    }

    fun sources(): OrderRootsEnumerator = roots(OrderRootType.SOURCES)

    fun classes(): OrderRootsEnumerator = roots(OrderRootType.CLASSES)

    private fun roots(type: OrderRootType): OrderRootsEnumerator {
        val manager = ModuleRootManager.getInstance(module)
        // Classes roots hold only the SDK's here. IntelliJ also lists the module's output folders.
        val own = if (type == OrderRootType.SOURCES) manager.sourceRoots.toList() else emptyList()
        val sdkRoots = manager.sdk?.takeIf { withSdk }?.rootProvider?.getFiles(type)?.toList().orEmpty()
        return OrderRootsEnumerator((own + sdkRoots).toTypedArray())
    }

    companion object {
        @JvmStatic
        fun orderEntries(module: Module): OrderEnumerator = OrderEnumerator(module)
    }
}

class OrderRootsEnumerator(val roots: Array<VirtualFile>)
