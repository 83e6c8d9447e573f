/*
 * Bundles a template-roots stamp with its detections; both are required.
 */
package com.obriro.django.template.resolve

internal data class DjangoDetectedRootsRefresh(
    val stamp: DjangoTemplateRootsStamp,
    val detected: Map<String, DjangoTemplateRootsDetection>,
)
