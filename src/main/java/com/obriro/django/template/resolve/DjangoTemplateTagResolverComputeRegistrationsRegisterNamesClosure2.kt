package com.obriro.django.template.resolve

import com.jetbrains.python.psi.PyTargetExpression

internal object DjangoTemplateTagResolverComputeRegistrationsRegisterNamesClosure2 : (PyTargetExpression) -> String? {
    override fun invoke(expression: PyTargetExpression): String? = expression.name
}
