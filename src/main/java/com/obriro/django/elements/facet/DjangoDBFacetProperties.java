/*
 * Persisted facet state; null fields mean nothing chosen.
 */
package com.obriro.django.elements.facet;

public class DjangoDBFacetProperties {

    public String dataSourceId;
    public String schemaName;
}
