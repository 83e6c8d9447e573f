// Stand-in for the IntelliJ platform's persisted component contract (the host is not available here).
// The host launcher reads and writes the state of every @State service in the project folder.
package com.intellij.openapi.components

interface PersistentStateComponent<T : Any> {
    fun getState(): T?

    fun loadState(state: T)
}
