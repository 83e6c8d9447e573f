package com.obriro.django.urls.resolve

import kotlin.jvm.internal.PropertyReference1Impl

internal object DjangoUrlGraphBuilderCollectionValueCompanionConcatenateKnownKindsClosure :
    PropertyReference1Impl(
        DjangoUrlGraphBuilder.CollectionValue::class.java,
        "kind",
        "getKind()Lcom/obriro/django/urls/resolve/DjangoUrlGraphBuilder\$CollectionKind;",
        0,
    ) {
    override fun get(receiver: Any?): Any? =
        (receiver as DjangoUrlGraphBuilder.CollectionValue).kind

}
