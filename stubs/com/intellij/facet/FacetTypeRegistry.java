// Stand-in for the IntelliJ platform's facet type registry (the host is not available here).
// The host launcher registers every facetType that plugin.xml declares.
package com.intellij.facet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("rawtypes")
public final class FacetTypeRegistry {
    /**
     * One registry held in a static field, whereas the IntelliJ platform's getInstance returns its
     * registry as an application service.
     */
    private static final FacetTypeRegistry INSTANCE = new FacetTypeRegistry();

    private final List<FacetType> types = new CopyOnWriteArrayList<>();

    public static FacetTypeRegistry getInstance() {
        return INSTANCE;
    }

    public void registerFacetType(FacetType type) {
        if (findFacetType(type.getStringId()) != null) {
            throw new IllegalArgumentException("facet type already registered: " + type.getStringId());
        }
        types.add(type);
    }

    public FacetType[] getFacetTypes() {
        return types.toArray(new FacetType[0]);
    }

    public FacetType findFacetType(String stringId) {
        for (FacetType type : types) {
            if (type.getStringId().equals(stringId)) {
                return type;
            }
        }
        return null;
    }

    public FacetType findFacetType(FacetTypeId id) {
        for (FacetType type : types) {
            if (type.getId().equals(id)) {
                return type;
            }
        }
        return null;
    }
}
