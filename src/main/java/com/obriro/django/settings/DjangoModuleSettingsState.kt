/*
 * Stores one module's chosen settings module, written by IntelliJ's XML binding as the name and
 * settings-module attributes.
 */
package com.obriro.django.settings

import com.intellij.util.xmlb.annotations.Attribute

import kotlin.jvm.JvmField

/**
 * Because every parameter has a default, the class gets the no-argument constructor that the
 * serializer needs.
 */
data class DjangoModuleSettingsState(
    @Attribute("name")
    @JvmField
    val moduleName: String = "",
    @Attribute("settings-module")
    @JvmField
    val settingsModule: String = "",
)
