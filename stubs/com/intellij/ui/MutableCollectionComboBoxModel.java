// Stand-in for the IntelliJ platform's MutableCollectionComboBoxModel (a combo box model over a list;
// the host is not available here).
package com.intellij.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;

public class MutableCollectionComboBoxModel<T> extends AbstractListModel<T> implements MutableComboBoxModel<T> {
    private final List<T> items = new ArrayList<>();
    private Object selection;

    public MutableCollectionComboBoxModel() {
    }

    public MutableCollectionComboBoxModel(List<? extends T> items) {
        this.items.addAll(items);
        selection = items.isEmpty() ? null : items.get(0);
    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public T getElementAt(int index) {
        return items.get(index);
    }

    @Override
    public void setSelectedItem(Object item) {
        if (!Objects.equals(selection, item)) {
            selection = item;
            fireContentsChanged(this, -1, -1);
        }
    }

    @Override
    public Object getSelectedItem() {
        return selection;
    }

    @SuppressWarnings("unchecked")
    public T getSelected() {
        return (T) selection;
    }

    public List<T> getItems() {
        return List.copyOf(items);
    }

    /** Replaces the items; the selection is left as it is. */
    public void update(List<? extends T> newItems) {
        int oldSize = items.size();
        items.clear();
        if (oldSize > 0) {
            fireIntervalRemoved(this, 0, oldSize - 1);
        }
        items.addAll(newItems);
        if (!items.isEmpty()) {
            fireIntervalAdded(this, 0, items.size() - 1);
        }
    }

    @Override
    public void addElement(T item) {
        items.add(item);
        fireIntervalAdded(this, items.size() - 1, items.size() - 1);
    }

    @Override
    public void insertElementAt(T item, int index) {
        items.add(index, item);
        fireIntervalAdded(this, index, index);
    }

    @Override
    public void removeElement(Object item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            removeElementAt(index);
        }
    }

    @Override
    public void removeElementAt(int index) {
        T removed = items.remove(index);
        fireIntervalRemoved(this, index, index);
        if (Objects.equals(removed, selection) || items.isEmpty()) {
            setSelectedItem(null);
        }
    }
}
