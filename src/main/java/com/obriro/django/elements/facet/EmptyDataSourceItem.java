package com.obriro.django.elements.facet;

import com.intellij.database.model.DasDataSource;
import com.intellij.icons.AllIcons;

import javax.swing.Icon;

class EmptyDataSourceItem implements DataSourceItem {

    private String dataSource;

    public EmptyDataSourceItem(String dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public DasDataSource dataSource() {
        return null;
    }

    @Override
    public String name() {
        return dataSource;
    }

    @Override
    public Icon icon() {
        return AllIcons.FileTypes.Unknown;
    }
}
