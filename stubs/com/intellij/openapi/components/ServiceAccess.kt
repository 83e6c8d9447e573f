// Stand-in for the IntelliJ platform's service() accessor (the host is not available here; the jar's ServicesKt lacks it).
@file:JvmName("ServiceAccessKt")

package com.intellij.openapi.components

/** The service of type [T] registered on this application or project. */
inline fun <reified T : Any> ComponentManager.service(): T =
    getService(T::class.java) ?: error("Service ${T::class.java.name} is not registered")
