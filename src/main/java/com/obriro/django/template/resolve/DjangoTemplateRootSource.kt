/*
 * Three constants name the possible origins of a template root.
 */
package com.obriro.django.template.resolve

enum class DjangoTemplateRootSource {
    MANUAL,
    SETTINGS_DIRS,
    APP_DIRS,
}
