// Stand-in for the IntelliJ platform's root kinds (the host is not available here).
package com.intellij.openapi.roots

class OrderRootType private constructor(val name: String) {
    companion object {
        @JvmField
        val CLASSES = OrderRootType("CLASSES")

        @JvmField
        val SOURCES = OrderRootType("SOURCES")
    }
}
