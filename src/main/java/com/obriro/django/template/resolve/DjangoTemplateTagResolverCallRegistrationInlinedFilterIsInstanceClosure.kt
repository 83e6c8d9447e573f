package com.obriro.django.template.resolve

import com.jetbrains.python.psi.PyReferenceExpression

object DjangoTemplateTagResolverCallRegistrationInlinedFilterIsInstanceClosure : (Any?) -> Boolean {
    override fun invoke(element: Any?): Boolean = element is PyReferenceExpression
}
