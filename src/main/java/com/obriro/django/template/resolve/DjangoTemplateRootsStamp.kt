/*
 * Holds four Long values; data-class equality compares all four together.
 */
package com.obriro.django.template.resolve

internal data class DjangoTemplateRootsStamp(
    val settings: Long,
    val pythonPsi: Long,
    val projectRoots: Long,
    val vfsStructure: Long,
)
