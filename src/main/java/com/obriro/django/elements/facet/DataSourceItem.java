/*
 * Contract for data source combo box entries; the placeholder returns a null data source.
 */
package com.obriro.django.elements.facet;

import com.intellij.database.model.DasDataSource;

import javax.swing.Icon;

interface DataSourceItem {

    DasDataSource dataSource();

    String name();

    Icon icon();
}
