// Stand-in for the Database plug-in's DbElement (the host is not available here).
package com.intellij.database.psi;

/** An element of a data source as the IDE's code insight sees it. */
public interface DbElement {
    String getName();

    DbDataSource getDataSource();
}
