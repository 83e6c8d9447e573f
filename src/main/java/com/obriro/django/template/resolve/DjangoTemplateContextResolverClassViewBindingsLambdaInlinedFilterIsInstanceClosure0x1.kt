package com.obriro.django.template.resolve

import com.jetbrains.python.psi.PyStringLiteralExpression

object DjangoTemplateContextResolverClassViewBindingsLambdaInlinedFilterIsInstanceClosure0x1 : (Any?) -> Boolean {
    override fun invoke(element: Any?): Boolean =
        element is PyStringLiteralExpression
}
