package com.obriro.django.template.resolve

internal class DjangoTemplateRootsProviderPublishDetectedRootsClosure2(private val receiver: DjangoTemplateRootsProvider) :
    (DjangoTemplateRootsReloadPlan) -> Unit {
    override fun invoke(plan: DjangoTemplateRootsReloadPlan) {
        receiver.`scheduleDetectedRootsReload`(plan)
    }
}
