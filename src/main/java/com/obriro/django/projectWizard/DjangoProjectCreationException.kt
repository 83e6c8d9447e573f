/*
 * Carries a text message for failures while creating a Django project.
 */
package com.obriro.django.projectWizard

class DjangoProjectCreationException(message: String) : Exception(message)
