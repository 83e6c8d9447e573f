/*
 * Module facet whose configuration carries the chosen data source id and schema name. It adds no
 * behavior and is created by DjangoDBFacetType.createFacet, with ID linking the facet to its type.
 */
package com.obriro.django.elements.facet;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetType;
import com.intellij.facet.FacetTypeId;
import com.intellij.openapi.util.NlsSafe;

import org.jetbrains.annotations.NotNull;

public class DjangoDBFacet extends Facet<DjangoDBFacetConfiguration> {

    public static final FacetTypeId<DjangoDBFacet> ID = new FacetTypeId<>("djangoDB");

    public DjangoDBFacet(@NotNull FacetType facetType,
                         @NotNull com.intellij.openapi.module.Module module,
                         @NotNull @NlsSafe String name,
                         @NotNull DjangoDBFacetConfiguration configuration,
                         Facet underlyingFacet) {
        super(facetType, module, name, configuration, underlyingFacet);
    }

}
