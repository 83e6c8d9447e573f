package com.obriro.django.template.resolve

import com.obriro.django.template.psi.DjangoTemplateBlockTag

internal class DjangoTemplateResolverResolveChildBlocksClosure1x7(private val receiver: DjangoTemplateResolver) :
    (DjangoTemplateBlockTag) -> String {
    override fun invoke(tag: DjangoTemplateBlockTag): String {
        return with(receiver) { tag.blockKey() }
    }
}
