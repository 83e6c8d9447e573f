package com.obriro.django.urls.resolve

import kotlin.jvm.internal.FunctionReferenceImpl

internal class DjangoUrlGraphBuilderInvalidateReferencedBindingsClosure2(receiver: Any) :
    FunctionReferenceImpl(1, receiver, Map::class.java, "get", "get(Ljava/lang/Object;)Ljava/lang/Object;", 0),
    (String) -> DjangoUrlGraphBuilder.CollectionValue? {
    override fun invoke(p1: String): DjangoUrlGraphBuilder.CollectionValue? =
        (receiver as Map<*, *>)[p1] as DjangoUrlGraphBuilder.CollectionValue?

}
