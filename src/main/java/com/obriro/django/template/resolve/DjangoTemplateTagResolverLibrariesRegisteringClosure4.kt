package com.obriro.django.template.resolve

internal object DjangoTemplateTagResolverLibrariesRegisteringClosure4 : (Pair<*, *>) -> Any? {
    override fun invoke(pair: Pair<*, *>): Any? = pair.first
}
