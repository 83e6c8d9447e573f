/*
 * Placeholder "no data source" entry showing its given name with a generic icon. Its null data
 * source makes callers skip schema loading and store no id.
 */
package com.obriro.django.elements.facet;

import com.intellij.database.model.DasDataSource;
import com.intellij.icons.AllIcons;

import javax.swing.Icon;

class EmptyDataSourceItem implements DataSourceItem {

    private String name;

    public EmptyDataSourceItem(String name) {
        this.name = name;
    }

    @Override
    public DasDataSource dataSource() {
        return null;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public Icon icon() {
        return AllIcons.FileTypes.Unknown;
    }
}
