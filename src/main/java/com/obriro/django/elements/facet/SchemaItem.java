/*
 * Contract for schema combo box entries; the placeholder returns a null namespace.
 */
package com.obriro.django.elements.facet;

import com.intellij.database.model.DasNamespace;

import javax.swing.Icon;

interface SchemaItem {

    DasNamespace dasNamespace();

    String name();

    Icon icon();
}
