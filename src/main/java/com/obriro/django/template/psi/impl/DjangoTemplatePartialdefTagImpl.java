/*
 * PSI element for a DjangoTemplatePartialdefTag node. Its behaviour beyond visiting is inherited
 * from DjangoTemplatePartialDefinitionMixin; this class adds only the double dispatch that sends
 * language visitors to visitPartialdefTag.
 */
package com.obriro.django.template.psi.impl;

import com.obriro.django.template.psi.DjangoTemplatePartialDefinitionMixin;
import com.obriro.django.template.psi.DjangoTemplatePartialdefTag;
import com.obriro.django.template.psi.DjangoTemplateVisitor;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplatePartialdefTagImpl extends DjangoTemplatePartialDefinitionMixin implements DjangoTemplatePartialdefTag {

    public DjangoTemplatePartialdefTagImpl(@NotNull ASTNode node) {
        super(node);
    }
    
    public void accept(@NotNull DjangoTemplateVisitor visitor) {
        visitor.visitPartialdefTag(this);
    }
    
    public void accept(@NotNull PsiElementVisitor visitor) {
        // A DjangoTemplateVisitor is routed to visitPartialdefTag. Any other visitor is passed to
        // the mixin's inherited accept, so generic platform visitors still see the element.
        if (visitor instanceof DjangoTemplateVisitor) accept((DjangoTemplateVisitor)visitor);
        else super.accept(visitor);
    }

}
