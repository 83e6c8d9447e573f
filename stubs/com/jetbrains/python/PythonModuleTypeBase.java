// Stand-in for the Python plug-in's module type base (the host is not available here).
package com.jetbrains.python;

import com.intellij.openapi.module.ModuleType;

/** The base of the Python module types. */
@SuppressWarnings("rawtypes")
public abstract class PythonModuleTypeBase extends ModuleType {
    protected PythonModuleTypeBase(String id) {
        super(id);
    }
}
