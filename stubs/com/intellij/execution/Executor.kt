// Stand-in for the IntelliJ platform's Executor (Run, Debug, ...; the host is not available here).
package com.intellij.execution

interface Executor {
    val id: String
    val actionName: String
}
