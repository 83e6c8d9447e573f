package com.obriro.django.urls.resolve

import com.jetbrains.python.psi.PyReferenceExpression
import kotlin.jvm.internal.FunctionReferenceImpl

internal object DjangoUrlGraphBuilderInvalidateReferencedBindingsClosure :
    (PyReferenceExpression) -> String? {
    override fun invoke(p1: PyReferenceExpression): String? = p1.name

}
