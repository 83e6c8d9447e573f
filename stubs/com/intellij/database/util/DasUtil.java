// Stand-in for the Database plug-in's DasUtil (the host is not available here).
package com.intellij.database.util;

import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import com.intellij.util.containers.JBIterable;

public final class DasUtil {
    private DasUtil() {
    }

    public static JBIterable<DasNamespace> getSchemas(DasDataSource dataSource) {
        return dataSource.getModel().getObjects().filter(DasNamespace.class);
    }

    public static JBIterable<DasTable> getTables(DasDataSource dataSource) {
        return dataSource.getModel().getObjects().filter(DasTable.class);
    }

    /** The name of the schema holding the object, or "" when it is in none. */
    public static String getSchema(DasObject object) {
        for (DasObject current = object; current != null; current = current.getDasParent()) {
            if (current instanceof DasNamespace) {
                return current.getName() == null ? "" : current.getName();
            }
        }
        return "";
    }

    public static boolean isNoName(String name) {
        return name == null || name.isEmpty();
    }
}
