// Stand-in for the Java plug-in's module type (the host is not available here).
package com.intellij.openapi.module;

public class JavaModuleType extends ModuleType {
    public JavaModuleType() {
        super("JAVA_MODULE");
    }
}
