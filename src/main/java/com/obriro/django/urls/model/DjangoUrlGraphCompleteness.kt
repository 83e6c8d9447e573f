/*
 * Three levels for how completely a URL graph's patterns were collected.
 */
package com.obriro.django.urls.model

enum class DjangoUrlGraphCompleteness {
    COMPLETE,
    PARTIAL,
    UNKNOWN,
}
