// Stand-in for the IntelliJ platform's ColumnInfo (one column of a ListTableModel; the host is not available here).
package com.intellij.util.ui;

public abstract class ColumnInfo<Item, Aspect> {
    private final String name;

    public ColumnInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract Aspect valueOf(Item item);

    public Class<?> getColumnClass() {
        return String.class;
    }

    @Override
    public String toString() {
        return name;
    }
}
