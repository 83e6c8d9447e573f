// Stand-in for the IntelliJ platform's ActivityKey (a kind of configuration activity; the host is not available here).
package com.intellij.platform.backend.observation

interface ActivityKey {
    val presentableName: String
}
