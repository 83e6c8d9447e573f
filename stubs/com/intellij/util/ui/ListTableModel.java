// Stand-in for the IntelliJ platform's ListTableModel (a table model over a list of items, one ColumnInfo per
// column; the host is not available here).
package com.intellij.util.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.swing.table.AbstractTableModel;

/**
 * No isCellEditable or setValueAt override exists, so AbstractTableModel keeps every cell
 * read-only, unlike the platform's ListTableModel, which asks each ColumnInfo.
 */
public class ListTableModel<Item> extends AbstractTableModel {
    private final ColumnInfo<Item, ?>[] columns;
    private List<Item> items = new ArrayList<>();

    @SafeVarargs
    public ListTableModel(ColumnInfo<Item, ?>... columns) {
        this.columns = columns;
    }

    public ColumnInfo<Item, ?>[] getColumnInfos() {
        return columns;
    }

    /** The items in row order (a live, unmodifiable view). */
    public List<Item> getItems() {
        return Collections.unmodifiableList(items);
    }

    public void setItems(List<Item> items) {
        this.items = new ArrayList<>(items);
        fireTableDataChanged();
    }

    public Item getItem(int row) {
        return items.get(row);
    }

    public void addRow(Item item) {
        items.add(item);
        fireTableRowsInserted(items.size() - 1, items.size() - 1);
    }

    public void removeRow(int row) {
        items.remove(row);
        fireTableRowsDeleted(row, row);
    }

    public void exchangeRows(int first, int second) {
        Collections.swap(items, first, second);
        fireTableRowsUpdated(Math.min(first, second), Math.max(first, second));
    }

    @Override
    public int getRowCount() {
        return items.size();
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public String getColumnName(int column) {
        return columns[column].getName();
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return columns[column].getColumnClass();
    }

    @Override
    public Object getValueAt(int row, int column) {
        return columns[column].valueOf(items.get(row));
    }
}
