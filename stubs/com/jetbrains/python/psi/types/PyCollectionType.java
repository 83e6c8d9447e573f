// Stand-in for the Python plug-in's type API (the host is not available here).
package com.jetbrains.python.psi.types;

import org.jetbrains.annotations.Nullable;

public interface PyCollectionType extends PyType {
    /** The type of the items met when iterating (null when unknown). */
    @Nullable PyType getIteratedItemType();
}
