package com.obriro.django.template.resolve

internal class DjangoTemplateTagResolverComputeRegistrationsInlinedSortedByClosure :
    Comparator<DjangoTemplateTagResolver.DjangoTemplateRegistration> {
    override fun compare(
        a: DjangoTemplateTagResolver.DjangoTemplateRegistration,
        b: DjangoTemplateTagResolver.DjangoTemplateRegistration,
    ): Int =
        compareValues(a.offset, b.offset)
}
