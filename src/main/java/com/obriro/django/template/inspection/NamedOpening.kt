package com.obriro.django.template.inspection

/** An opening tag (`{% block %}`/`{% partialdef %}`) waiting for its end tag, with the name it was given. */
internal data class NamedOpening(val name: String)
