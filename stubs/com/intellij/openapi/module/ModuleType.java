// Stand-in for the IntelliJ platform's ModuleType (the kind of a module, e.g. a Python or Java module;
// the host is not available here).
package com.intellij.openapi.module;

public abstract class ModuleType {
    private final String id;

    protected ModuleType(String id) {
        this.id = id;
    }

    public final String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
