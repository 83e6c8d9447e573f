// Stand-in for the IntelliJ platform's IPopupChooserBuilder: a list popup to choose one item (the host is not
// available here). Double click or Enter chooses, Escape cancels.
package com.intellij.openapi.ui.popup;

import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * Unlike the platform, where IPopupChooserBuilder is an interface, this stub is a concrete class
 * that builds the popup itself: createPopup puts the items in a Swing JList inside a JBPopup. It
 * also hands the items and an index chooser to that popup, so a host without a screen can pick an
 * item through choose().
 */
public class IPopupChooserBuilder<T> {
    private final List<? extends T> items;
    private String title;
    private ListCellRenderer<? super T> renderer;
    private Consumer<? super T> callback;

    IPopupChooserBuilder(List<? extends T> items) {
        this.items = items;
    }

    public IPopupChooserBuilder<T> setTitle(String title) {
        this.title = title;
        return this;
    }

    public IPopupChooserBuilder<T> setRenderer(ListCellRenderer<? super T> renderer) {
        this.renderer = renderer;
        return this;
    }

    public IPopupChooserBuilder<T> setItemChosenCallback(Consumer<? super T> callback) {
        this.callback = callback;
        return this;
    }

    public JBPopup createPopup() {
        JList<T> list = new JList<>(new Vector<>(items));
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        if (renderer != null) list.setCellRenderer(renderer);
        if (!items.isEmpty()) list.setSelectedIndex(0);
        list.setVisibleRowCount(Math.min(items.size(), 12));
        JBPopup popup = new JBPopup(title, list, list);
        Runnable choose = () -> {
            T value = list.getSelectedValue();
            if (value == null) return;
            popup.cancel();
            if (callback != null) callback.accept(value);
        };
        popup.setItems(items, index -> {
            list.setSelectedIndex(index);
            choose.run();
        });
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() >= 2) choose.run();
            }
        });
        list.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "choose");
        list.getActionMap().put("choose", new AbstractAction() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                choose.run();
            }
        });
        list.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        list.getActionMap().put("cancel", new AbstractAction() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                popup.cancel();
            }
        });
        return popup;
    }
}
