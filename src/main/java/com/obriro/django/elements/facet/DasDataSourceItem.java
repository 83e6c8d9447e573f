/*
 * Wraps a database data source as a combo box entry that shows the data source's own name and
 * icon.
 */
package com.obriro.django.elements.facet;

import com.intellij.database.model.DasDataSource;

import javax.swing.Icon;

class DasDataSourceItem implements DataSourceItem {

    private DasDataSource dataSource;

    public DasDataSourceItem(DasDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public DasDataSource dataSource() {
        return dataSource;
    }

    @Override
    public String name() {
        return dataSource.getName();
    }

    @Override
    public Icon icon() {
        return dataSource.getIcon(0);
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hash use only the unique id. A new wrapper built when restoring a saved id
        // therefore matches the entry that the model's reload created.
        return other instanceof DasDataSourceItem item && dataSource.getUniqueId().equals(item.dataSource.getUniqueId());
    }

    @Override
    public int hashCode() {
        return dataSource.getUniqueId().hashCode();
    }
}
