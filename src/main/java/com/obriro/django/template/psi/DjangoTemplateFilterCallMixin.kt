/*
 * Makes a filter call point to its registered filter. The text under firstLeafRange is taken as
 * the filter name and resolved as a FILTER through DjangoTemplateLoadedRegistrationReference.
 * Without a range there is no reference.
 */
package com.obriro.django.template.psi

import com.obriro.django.template.resolve.DjangoTemplateRegistrationKind
import com.intellij.extapi.psi.ASTWrapperPsiElement
import com.intellij.lang.ASTNode
import com.intellij.psi.PsiReference

internal abstract class DjangoTemplateFilterCallMixin(node: ASTNode) : ASTWrapperPsiElement(node) {
	override fun getReference(): PsiReference? {
		val element = this as DjangoTemplateFilterCall
		val range = firstLeafRange(element) ?: return null
		return DjangoTemplateLoadedRegistrationReference(
			element = element,
			range = range,
			name = range.substring(element.text),
			kind = DjangoTemplateRegistrationKind.FILTER,
		)
	}
}
