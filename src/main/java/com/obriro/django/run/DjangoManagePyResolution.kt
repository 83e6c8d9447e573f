/*
 * Result of locating manage.py: one path, several candidate paths, or none.
 */
package com.obriro.django.run

internal sealed interface DjangoManagePyResolution {
    data class Found(val path: String) : DjangoManagePyResolution
    data class Ambiguous(val paths: List<String>) : DjangoManagePyResolution
    data object Missing : DjangoManagePyResolution
}
