/*
 * Placeholder "no schema" entry showing its given name with a generic icon. Its null namespace
 * makes the editor tab store a null schema name.
 */
package com.obriro.django.elements.facet;

import com.intellij.database.model.DasNamespace;
import com.intellij.icons.AllIcons;

import javax.swing.Icon;

class EmptySchemaItem implements SchemaItem {

    private String name;

    public EmptySchemaItem(String name) {
        this.name = name;
    }

    @Override
    public DasNamespace dasNamespace() {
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
