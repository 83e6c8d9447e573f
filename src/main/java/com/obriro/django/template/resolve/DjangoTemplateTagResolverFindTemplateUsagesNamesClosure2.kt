package com.obriro.django.template.resolve

internal object DjangoTemplateTagResolverFindTemplateUsagesNamesClosure2 :
    (DjangoTemplateTagResolver.DjangoTemplateRegistration) -> String {
    override fun invoke(registration: DjangoTemplateTagResolver.DjangoTemplateRegistration): String =
        registration.name
}
