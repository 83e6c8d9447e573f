// Stand-in for the Database plug-in's namespace (schema) model object (the host is not available here).
package com.intellij.database.model;

public interface DasNamespace extends DasObject {
}
