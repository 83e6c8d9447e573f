/*
 * Declares the template language under the ID DjangoTemplate; INSTANCE returns this object.
 */
package com.obriro.django.template

import com.intellij.lang.Language

object DjangoTemplateLanguage : Language("DjangoTemplate") {
    val INSTANCE: DjangoTemplateLanguage get() = this

    override fun getDisplayName(): String = "Django Template"
}
