package com.obriro.django.template.resolve

import com.jetbrains.python.psi.PyStringLiteralExpression

internal object DjangoTemplateContextResolverClassViewBindingsClosure1x3 : (PyStringLiteralExpression) -> Boolean {
    override fun invoke(target: PyStringLiteralExpression): Boolean =
        target.isInterpolated
}
