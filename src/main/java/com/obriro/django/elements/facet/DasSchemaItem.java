package com.obriro.django.elements.facet;

import com.intellij.database.model.DasNamespace;
import com.intellij.icons.AllIcons;

import javax.swing.Icon;

class DasSchemaItem implements SchemaItem {

    private DasNamespace nasNamespace;

    public DasSchemaItem(DasNamespace nasNamespace) {
        this.nasNamespace = nasNamespace;
    }

    @Override
    public DasNamespace dasNamespace() {
        return nasNamespace;
    }

    @Override
    public String name() {
        return nasNamespace.getName();
    }

    @Override
    public Icon icon() {
        return AllIcons.FileTypes.Unknown;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DasSchemaItem item && nasNamespace.getName().equals(item.nasNamespace.getName());
    }

    @Override
    public int hashCode() {
        return nasNamespace.getName().hashCode();
    }
}
