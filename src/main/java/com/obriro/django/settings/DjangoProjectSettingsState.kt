/*
 * Stores the project-level state: per-module settings entries, a flag for template support and
 * template roots, all bound to XML by IntelliJ's serializer.
 */
package com.obriro.django.settings

import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Property
import com.intellij.util.xmlb.annotations.XCollection

import kotlin.jvm.JvmField

/**
 * With the v2 style and surroundWithTag false, each entry is written as a module or template-root
 * element directly under the state element, with no wrapping list tag.
 */
data class DjangoProjectSettingsState(
    @XCollection(
        elementName = "module",
        style = XCollection.Style.v2,
    )
    @Property(surroundWithTag = false)
    @JvmField
    val moduleSettings: List<DjangoModuleSettingsState> = emptyList(),
    @Attribute("template-support-enabled")
    @JvmField
    val templateSupportEnabled: Boolean = false,
    @XCollection(
        elementName = "template-root",
        style = XCollection.Style.v2,
    )
    @Property(surroundWithTag = false)
    @JvmField
    val templateRoots: List<DjangoTemplateRootState> = emptyList(),
)
