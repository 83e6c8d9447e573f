// Stand-in for the IntelliJ platform's facet type id (the host is not available here).
package com.intellij.facet;

/** Identifies a kind of facet; two ids are the same when their names are. */
public final class FacetTypeId<F extends Facet> {
    private final String id;

    public FacetTypeId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FacetTypeId<?> that && id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
