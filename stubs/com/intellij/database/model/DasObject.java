// Stand-in for the Database plug-in's model object (the host is not available here).
package com.intellij.database.model;

/** An object of a data source's model (schema, table, ...), inside its parent. */
public interface DasObject {
    String getName();

    DasObject getDasParent();
}
