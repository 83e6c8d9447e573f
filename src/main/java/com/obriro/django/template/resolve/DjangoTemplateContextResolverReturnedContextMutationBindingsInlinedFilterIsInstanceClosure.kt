package com.obriro.django.template.resolve

import com.jetbrains.python.psi.PySubscriptionExpression

object DjangoTemplateContextResolverReturnedContextMutationBindingsInlinedFilterIsInstanceClosure : (Any?) -> Boolean {
    override fun invoke(element: Any?): Boolean =
        element is PySubscriptionExpression
}
