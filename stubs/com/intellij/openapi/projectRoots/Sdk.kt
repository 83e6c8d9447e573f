// Stand-in for the IntelliJ platform's SDK (the host is not available here): an interpreter with its library roots.
package com.intellij.openapi.projectRoots

import com.intellij.openapi.roots.RootProvider

interface Sdk {
    val name: String
    val homePath: String?
    val rootProvider: RootProvider
}
