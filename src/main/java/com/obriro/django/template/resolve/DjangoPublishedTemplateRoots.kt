/*
 * Defaults to a null stamp and empty detections when built with no arguments.
 */
package com.obriro.django.template.resolve

internal data class DjangoPublishedTemplateRoots(
    val stamp: DjangoTemplateRootsStamp? = null,
    val detected: Map<String, DjangoTemplateRootsDetection> = emptyMap(),
)
