// Stand-in for the Python plug-in's package description (the host is not available here).
package com.jetbrains.python.packaging.common

data class PythonPackage(val name: String, val version: String)
