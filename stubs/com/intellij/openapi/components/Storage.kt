// Stand-in for the IntelliJ platform's @Storage annotation (the host is not available here).
package com.intellij.openapi.components

@Retention(AnnotationRetention.RUNTIME)
annotation class Storage(val value: String = "")
