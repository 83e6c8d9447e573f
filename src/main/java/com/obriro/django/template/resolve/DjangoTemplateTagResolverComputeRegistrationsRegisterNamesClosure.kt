package com.obriro.django.template.resolve

import com.jetbrains.python.psi.PyTargetExpression

internal class DjangoTemplateTagResolverComputeRegistrationsRegisterNamesClosure(
    private val resolver: DjangoTemplateTagResolver,
) : (PyTargetExpression) -> Boolean {
    override fun invoke(expression: PyTargetExpression): Boolean =
        resolver.isDjangoLibraryAssignment(expression)
}
