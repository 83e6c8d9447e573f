// Stand-in for the Database plug-in's data source model (the host is not available here).
package com.intellij.database.model;

import com.intellij.util.containers.JBIterable;

/** The introspected objects of a data source, parents before children. */
public interface DasModel {
    JBIterable<DasObject> getObjects();
}
