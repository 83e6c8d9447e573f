// Stand-in for the IntelliJ platform's observable properties (PropertyGraph / GraphProperty: a value with change
// listeners; the host is not available here).
package com.intellij.openapi.observable.properties

import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KProperty

class GraphProperty<T>(initial: T) {
    @Volatile
    private var value: T = initial
    private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

    fun get(): T = value

    fun set(newValue: T) {
        if (newValue == value) return
        value = newValue
        listeners.forEach { it(newValue) }
    }

    /** Calls [listener] with the new value after every change. */
    fun afterChange(listener: (T) -> Unit) {
        listeners += listener
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = get()

    operator fun setValue(thisRef: Any?, property: KProperty<*>, newValue: T) = set(newValue)
}

class PropertyGraph {
    fun <T> property(initial: T): GraphProperty<T> = GraphProperty(initial)
}
