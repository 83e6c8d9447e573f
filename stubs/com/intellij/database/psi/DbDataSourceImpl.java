// Stand-in for the Database plug-in's local data source (the host is not available here): a data source
// of the project (name, unique id) with its introspected model, as kept in the project folder.
package com.intellij.database.psi;

import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;
import javax.swing.UIManager;

public final class DbDataSourceImpl implements DbDataSource {
    private final String name;
    private final String uniqueId;
    private final DasModel model;
    private final Map<DasObject, DbElement> elements = new ConcurrentHashMap<>();

    public DbDataSourceImpl(String name, String uniqueId, DasModel model) {
        this.name = name;
        this.uniqueId = uniqueId;
        this.model = model;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public DasModel getModel() {
        return model;
    }

    @Override
    public DbDataSource getDataSource() {
        return this;
    }

    @Override
    public Icon getIcon(int flags) {
        // The flags are ignored, and the icon is a fixed Swing look-and-feel icon, null if the
        // look and feel lacks that key; the plug-in shows the database's own icon.
        return UIManager.getIcon("FileView.hardDriveIcon");
    }

    @Override
    public DbElement findElement(DasObject object) {
        if (object == null) {
            return null;
        }
        return elements.computeIfAbsent(object, it -> it instanceof DasTable table ? new Table(table) : new Element(it));
    }

    @Override
    public String toString() {
        return name + " [" + uniqueId + "]";
    }

    private class Element implements DbElement {
        final DasObject object;

        Element(DasObject object) {
            this.object = object;
        }

        @Override
        public String getName() {
            return object.getName();
        }

        @Override
        public DbDataSource getDataSource() {
            return DbDataSourceImpl.this;
        }

        public DasObject getDasParent() {
            return object.getDasParent();
        }

        @Override
        public String toString() {
            return object + " of " + name;
        }
    }

    private final class Table extends Element implements DbTable {
        Table(DasTable table) {
            super(table);
        }
    }
}
