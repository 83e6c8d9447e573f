// Stand-in for the Database plug-in's DbDataSource (the host is not available here).
package com.intellij.database.psi;

import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasObject;

public interface DbDataSource extends DbElement, DasDataSource {
    /** The element for a model object of this data source (a DbTable for a table). */
    DbElement findElement(DasObject object);
}
