// Stand-in for the IntelliJ platform's FacetType (the host is not available here).
package com.intellij.facet;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;

import javax.swing.Icon;

/** A kind of facet: makes its default configuration and its facets. Registered types are in FacetTypeRegistry. */
@SuppressWarnings("rawtypes")
public abstract class FacetType<F extends Facet, C extends FacetConfiguration> {
    private final FacetTypeId<F> id;
    private final String stringId;
    private final String presentableName;

    protected FacetType(FacetTypeId<F> id, String stringId, String presentableName) {
        this.id = id;
        this.stringId = stringId;
        this.presentableName = presentableName;
    }

    /** The registered instance of a facet type class. */
    public static <T extends FacetType> T findInstance(Class<T> type) {
        for (FacetType facetType : FacetTypeRegistry.getInstance().getFacetTypes()) {
            if (type.isInstance(facetType)) {
                return type.cast(facetType);
            }
        }
        throw new IllegalStateException("facet type not registered: " + type.getName());
    }

    public final FacetTypeId<F> getId() {
        return id;
    }

    public final String getStringId() {
        return stringId;
    }

    public String getPresentableName() {
        return presentableName;
    }

    public String getDefaultFacetName() {
        return presentableName;
    }

    public abstract C createDefaultConfiguration();

    public abstract F createFacet(Module module, String name, C configuration, Facet underlyingFacet);

    public abstract boolean isSuitableModuleType(ModuleType moduleType);

    public Icon getIcon() {
        return null;
    }
}
