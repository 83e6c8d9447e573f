package com.obriro.django.urls.resolve

import kotlin.jvm.internal.FunctionReferenceImpl

internal class DjangoUrlGraphBuilderInvalidateReferencedBindingsClosure2(private val receiver: Any) :
    (String) -> DjangoUrlGraphBuilder.CollectionValue? {
    override fun invoke(p1: String): DjangoUrlGraphBuilder.CollectionValue? =
        (receiver as Map<*, *>)[p1] as DjangoUrlGraphBuilder.CollectionValue?

}
