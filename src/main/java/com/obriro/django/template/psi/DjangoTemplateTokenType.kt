/*
 * Token element type bound to DjangoTemplateLanguage and identified only by its debug name.
 */
package com.obriro.django.template.psi

import com.obriro.django.template.DjangoTemplateLanguage
import com.intellij.psi.tree.IElementType

class DjangoTemplateTokenType(debugName: String) : IElementType(debugName, DjangoTemplateLanguage)
