package com.obriro.django.template.resolve

import com.jetbrains.python.psi.PyExpression
import com.jetbrains.python.psi.PyTargetExpression

internal object DjangoTemplateContextResolverClassViewBindingsClosure1x2 : (PyTargetExpression) -> PyExpression? {
    override fun invoke(target: PyTargetExpression): PyExpression? =
        target.findAssignedValue()
}
