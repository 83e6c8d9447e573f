// Stand-in for the Database plug-in's DbTable (the host is not available here).
package com.intellij.database.psi;

import com.intellij.database.model.DasTable;

public interface DbTable extends DbElement, DasTable {
}
