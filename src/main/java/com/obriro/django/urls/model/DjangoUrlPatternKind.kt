/*
 * Tells whether a pattern was declared through path or through re_path.
 */
package com.obriro.django.urls.model

enum class DjangoUrlPatternKind {
    PATH,
    RE_PATH,
}
