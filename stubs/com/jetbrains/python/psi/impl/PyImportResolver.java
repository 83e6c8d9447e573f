// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

public final class PyImportResolver {
    private PyImportResolver() {
    }

    public static String importableName(Module module, VirtualFile file) {
        return null;
    }
}
