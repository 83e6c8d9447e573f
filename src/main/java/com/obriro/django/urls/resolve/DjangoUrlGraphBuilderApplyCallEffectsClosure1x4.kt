package com.obriro.django.urls.resolve

import com.jetbrains.python.psi.PyReferenceExpression
import kotlin.jvm.internal.FunctionReferenceImpl

internal object DjangoUrlGraphBuilderApplyCallEffectsClosure1x4 :
    (PyReferenceExpression) -> String? {
    override fun invoke(p1: PyReferenceExpression): String? = p1.name

}
