package com.obriro.django.template.resolve

import com.jetbrains.python.psi.PyFunction

internal object DjangoTemplateTagResolverResolveRegistrationsClosure4 :
    (DjangoTemplateTagResolver.DjangoTemplateRegistration) -> PyFunction {
    override fun invoke(registration: DjangoTemplateTagResolver.DjangoTemplateRegistration): PyFunction =
        registration.function
}
