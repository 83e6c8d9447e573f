// Stand-in for the IntelliJ platform's Facet (the host is not available here).
package com.intellij.facet;

import com.intellij.openapi.module.Module;

/** A facet of a module: its type, name and configuration. */
@SuppressWarnings("rawtypes")
public class Facet<C extends FacetConfiguration> {
    private final FacetType type;
    private final Module module;
    private final String name;
    private final C configuration;
    private final Facet underlyingFacet;

    public Facet(FacetType facetType, Module module, String name, C configuration, Facet underlyingFacet) {
        this.type = facetType;
        this.module = module;
        this.name = name;
        this.configuration = configuration;
        this.underlyingFacet = underlyingFacet;
    }

    public FacetType getType() {
        return type;
    }

    public FacetTypeId getTypeId() {
        return type.getId();
    }

    public Module getModule() {
        return module;
    }

    public String getName() {
        return name;
    }

    public C getConfiguration() {
        return configuration;
    }

    public Facet getUnderlyingFacet() {
        return underlyingFacet;
    }

    @Override
    public String toString() {
        return name + " (" + type.getStringId() + ")";
    }
}
