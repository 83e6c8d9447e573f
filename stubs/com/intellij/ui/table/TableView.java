// Stand-in for the IntelliJ platform's TableView (a JTable over a ListTableModel that shows a text when empty;
// the host is not available here).
package com.intellij.ui.table;

import com.intellij.util.ui.ListTableModel;
import com.intellij.util.ui.StatusText;
import java.awt.Dimension;
import java.awt.Graphics;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class TableView<Item> extends JTable {
    private final StatusText emptyText = new StatusText(this);
    private int visibleRowCount = 8;

    public TableView(ListTableModel<Item> model) {
        super(model);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setFillsViewportHeight(true);
    }

    public StatusText getEmptyText() {
        return emptyText;
    }

    public int getVisibleRowCount() {
        return visibleRowCount;
    }

    public void setVisibleRowCount(int visibleRowCount) {
        this.visibleRowCount = visibleRowCount;
        revalidate();
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return new Dimension(super.getPreferredScrollableViewportSize().width, getRowHeight() * visibleRowCount);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (getRowCount() == 0) emptyText.paint(g, false);
    }
}
