// Stand-in for the Database plug-in's table model object (the host is not available here).
package com.intellij.database.model;

public interface DasTable extends DasObject {
}
