/*
 * Pairs a partial's name with the text range it occupies.
 */
package com.obriro.django.template.psi

import com.intellij.openapi.util.TextRange

internal data class DjangoTemplatePartialName(val value: String, val range: TextRange)
