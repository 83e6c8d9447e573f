// Stand-in for the IntelliJ platform's SimpleListCellRenderer (a list/combo renderer built from a text getter
// or a customizer; the host is not available here).
package com.intellij.ui;

import com.intellij.ui.components.JBLabel;
import java.awt.Component;
import java.util.function.Function;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public abstract class SimpleListCellRenderer<T> extends JBLabel implements ListCellRenderer<T> {
    private final DefaultListCellRenderer colours = new DefaultListCellRenderer();

    public interface Customizer<T> {
        void customize(JBLabel label, T value, int index);
    }

    public abstract void customize(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus);

    @Override
    public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
        Component base = colours.getListCellRendererComponent(list, "", index, selected, hasFocus);
        setOpaque(true);
        setBackground(base.getBackground());
        setForeground(base.getForeground());
        setFont(list.getFont());
        setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 4, 1, 4));
        setIcon(null);
        setText("");
        customize(list, value, index, selected, hasFocus);
        if (getText().isEmpty()) setText(" ");
        return this;
    }

    /** Renders {@code getter(value)}, or {@code nullValue} for null. */
    public static <T> SimpleListCellRenderer<T> create(String nullValue, Function<? super T, String> getter) {
        return new SimpleListCellRenderer<T>() {
            @Override
            public void customize(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
                setText(value == null ? nullValue : getter.apply(value));
            }
        };
    }

    public static <T> SimpleListCellRenderer<T> create(Customizer<? super T> customizer) {
        return new SimpleListCellRenderer<T>() {
            @Override
            public void customize(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
                customizer.customize(this, value, index);
            }
        };
    }
}
