package com.obriro.django.urls.resolve

import com.jetbrains.python.psi.PyFile
import kotlin.jvm.internal.AdaptedFunctionReference

internal class DjangoUrlModelServiceBuildGraphGraphClosure1x3(private val receiver: Any) :
    (PyFile) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: PyFile) {
        (receiver as LinkedHashSet<PyFile>).add(p1)
    }

}
