// Stand-in for the Python plug-in's element type (the host is not available here).
package com.jetbrains.python;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/** A token or node type of the Python language. */
public class PyElementType extends IElementType {
    public PyElementType(@NotNull @NonNls String debugName) {
        super(debugName, PythonLanguage.INSTANCE);
    }
}
