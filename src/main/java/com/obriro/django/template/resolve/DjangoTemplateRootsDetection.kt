/*
 * Bundles detected roots with two flags; lookup completeness defaults to false.
 */
package com.obriro.django.template.resolve

data class DjangoTemplateRootsDetection(
    val roots: List<DjangoResolvedTemplateRoot>,
    val hasUnresolvedExpressions: Boolean,
    val isLookupComplete: Boolean = false,
)
