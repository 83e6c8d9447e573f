// Stand-in for the IntelliJ platform's ToolbarDecorator: a table under a toolbar with Add, Remove, Move Up and
// Move Down (the host is not available here). Remove and the moves edit a ListTableModel or DefaultTableModel.
package com.intellij.ui;

import com.intellij.util.ui.ListTableModel;
import java.awt.BorderLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public final class ToolbarDecorator {
    private final JTable table;
    private AnActionButtonRunnable addAction;

    private ToolbarDecorator(JTable table) {
        this.table = table;
    }

    public static ToolbarDecorator createDecorator(JTable table) {
        return new ToolbarDecorator(table);
    }

    public ToolbarDecorator setAddAction(AnActionButtonRunnable action) {
        this.addAction = action;
        return this;
    }

    /**
     * The platform draws icon action buttons and offers setters for the remove, move up and move
     * down actions. This stub uses plain text JButtons and lets only the add action be set.
     */
    public JPanel createPanel() {
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        JButton add = button("+", "Add");
        JButton remove = button("\u2212", "Remove");
        JButton up = button("\u2191", "Move Up");
        JButton down = button("\u2193", "Move Down");
        add.setEnabled(addAction != null);
        add.addActionListener(e -> addAction.run(add));
        remove.addActionListener(e -> removeSelected());
        up.addActionListener(e -> moveSelected(-1));
        down.addActionListener(e -> moveSelected(1));
        Runnable updateButtons = () -> {
            int row = table.getSelectedRow();
            remove.setEnabled(row >= 0);
            up.setEnabled(row > 0);
            down.setEnabled(row >= 0 && row < table.getRowCount() - 1);
        };
        table.getSelectionModel().addListSelectionListener(e -> updateButtons.run());
        table.getModel().addTableModelListener(e -> updateButtons.run());
        updateButtons.run();
        toolbar.add(add);
        toolbar.add(remove);
        toolbar.add(up);
        toolbar.add(down);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(toolbar, BorderLayout.NORTH);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        return panel;
    }

    private static JButton button(String text, String tooltip) {
        JButton button = new JButton(text);
        button.setToolTipText(tooltip);
        button.getAccessibleContext().setAccessibleName(tooltip);
        button.setFocusable(false);
        return button;
    }

    private void removeSelected() {
        int row = table.getSelectedRow();
        if (row < 0) return;
        if (table.isEditing()) table.getCellEditor().stopCellEditing();
        TableModel model = table.getModel();
        int modelRow = table.convertRowIndexToModel(row);
        if (model instanceof ListTableModel<?> list) list.removeRow(modelRow);
        else if (model instanceof DefaultTableModel defaultModel) defaultModel.removeRow(modelRow);
        else return;
        int next = Math.min(row, table.getRowCount() - 1);
        if (next >= 0) table.setRowSelectionInterval(next, next);
    }

    private void moveSelected(int delta) {
        int row = table.getSelectedRow();
        int target = row + delta;
        if (row < 0 || target < 0 || target >= table.getRowCount()) return;
        TableModel model = table.getModel();
        if (model instanceof ListTableModel<?> list) list.exchangeRows(row, target);
        else if (model instanceof DefaultTableModel defaultModel) defaultModel.moveRow(row, row, target);
        else return;
        table.setRowSelectionInterval(target, target);
    }
}
