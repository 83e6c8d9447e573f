package com.obriro.django.elements.facet;

import com.intellij.database.model.DasNamespace;
import com.intellij.icons.AllIcons;

import javax.swing.Icon;

class EmptySchemaItem implements SchemaItem {

    private String dataSource;

    public EmptySchemaItem(String dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public DasNamespace dasNamespace() {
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
