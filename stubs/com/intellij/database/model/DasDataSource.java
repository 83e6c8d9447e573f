// Stand-in for the Database plug-in's data source model (the host is not available here).
package com.intellij.database.model;

import com.intellij.openapi.util.Iconable;

public interface DasDataSource extends Iconable {
    String getUniqueId();

    String getName();

    DasModel getModel();
}
