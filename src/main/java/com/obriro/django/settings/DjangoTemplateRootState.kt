/*
 * Stores one template root: its owning module name, root URL and template data language. The
 * language defaults to HTML, and all the defaults give the serializer a no-argument constructor.
 */
package com.obriro.django.settings

import com.intellij.util.xmlb.annotations.Attribute

import kotlin.jvm.JvmField

data class DjangoTemplateRootState(
    @Attribute("module")
    @JvmField
    val moduleName: String = "",
    @Attribute("url")
    @JvmField
    val url: String = "",
    @Attribute("template-data-language")
    @JvmField
    val templateDataLanguage: String = "HTML",
)
