/*
 * Records the urlconf a pattern came from and its order number there.
 */
package com.obriro.django.urls.model

data class DjangoUrlPatternProvenance(
    val urlconf: String,
    val order: Int,
)
