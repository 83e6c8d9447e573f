/*
 * Wraps a database namespace as a schema combo box entry, shown by its name with a generic icon.
 * Equality and hash use only the name, so a new wrapper built while restoring a saved schema
 * matches the entry already in the model.
 */
package com.obriro.django.elements.facet;

import com.intellij.database.model.DasNamespace;
import com.intellij.icons.AllIcons;

import javax.swing.Icon;

class DasSchemaItem implements SchemaItem {

    private DasNamespace dasNamespace;

    public DasSchemaItem(DasNamespace dasNamespace) {
        this.dasNamespace = dasNamespace;
    }

    @Override
    public DasNamespace dasNamespace() {
        return dasNamespace;
    }

    @Override
    public String name() {
        return dasNamespace.getName();
    }

    @Override
    public Icon icon() {
        return AllIcons.FileTypes.Unknown;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DasSchemaItem item && dasNamespace.getName().equals(item.dasNamespace.getName());
    }

    @Override
    public int hashCode() {
        return dasNamespace.getName().hashCode();
    }
}
