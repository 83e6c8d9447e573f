// Stand-in for the Python plug-in's type API (the host is not available here).
package com.jetbrains.python.psi.types;

public interface PyInstantiableType<T extends PyInstantiableType<T>> extends PyType {
    /** True for the type of the class object, false for the type of its instances. */
    boolean isDefinition();

    T toInstance();
}
