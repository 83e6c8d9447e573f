// Stand-in for the Python plug-in's resolve API (the host is not available here).
package com.jetbrains.python.psi.resolve;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.impl.PyImportResolver;
import com.jetbrains.python.psi.impl.PyQualifiedNames;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class QualifiedNameFinder {
    private QualifiedNameFinder() {
    }

    /** The dotted name of an element: its module's importable name, then its class chain and own name. */
    public static @Nullable String getQualifiedName(@NotNull PyElement element) {
        return PyQualifiedNames.of(element);
    }

    /** The shortest dotted module name under which the file can be imported from the module's roots. */
    public static @Nullable String findShortestImportableName(@NotNull Module module, @NotNull VirtualFile file) {
        return PyImportResolver.importableName(module, file);
    }
}
