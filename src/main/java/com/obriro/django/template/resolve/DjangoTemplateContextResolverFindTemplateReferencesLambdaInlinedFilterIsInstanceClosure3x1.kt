package com.obriro.django.template.resolve

import com.obriro.django.template.psi.DjangoTemplateVariableReference

object DjangoTemplateContextResolverFindTemplateReferencesLambdaInlinedFilterIsInstanceClosure3x1 : (Any?) -> Boolean {
    override fun invoke(element: Any?): Boolean =
        element is DjangoTemplateVariableReference
}
