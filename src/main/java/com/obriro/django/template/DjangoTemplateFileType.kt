/*
 * Describes the file type of the Django template language: its name, description, default
 * extension dtl and the NAVIGATION_TEMPLATE icon, with INSTANCE returning the object itself.
 */
package com.obriro.django.template

import com.obriro.django.DjangoIcons
import com.intellij.openapi.fileTypes.LanguageFileType
import javax.swing.Icon

object DjangoTemplateFileType : LanguageFileType(DjangoTemplateLanguage) {
    val INSTANCE: DjangoTemplateFileType get() = this

    override fun getName(): String = "Django Template"

    override fun getDescription(): String = "Django template"

    override fun getDefaultExtension(): String = "dtl"

    override fun getIcon(): Icon = DjangoIcons.NAVIGATION_TEMPLATE
}
