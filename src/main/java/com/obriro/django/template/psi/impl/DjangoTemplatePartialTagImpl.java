/*
 * PSI element for a DjangoTemplatePartialTag node. Any behaviour beyond visiting comes from
 * DjangoTemplatePartialTagMixin; this class only adds the double dispatch that routes language
 * visitors to visitPartialTag.
 */
package com.obriro.django.template.psi.impl;

import com.obriro.django.template.psi.DjangoTemplatePartialTag;
import com.obriro.django.template.psi.DjangoTemplatePartialTagMixin;
import com.obriro.django.template.psi.DjangoTemplateVisitor;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplatePartialTagImpl extends DjangoTemplatePartialTagMixin implements DjangoTemplatePartialTag {

    public DjangoTemplatePartialTagImpl(@NotNull ASTNode node) {
        super(node);
    }
    
    public void accept(@NotNull DjangoTemplateVisitor visitor) {
        visitor.visitPartialTag(this);
    }
    
    public void accept(@NotNull PsiElementVisitor visitor) {
        // A DjangoTemplateVisitor is routed to visitPartialTag. Any other visitor goes to the
        // mixin's inherited accept, so generic platform visitors still reach the element through
        // that path.
        if (visitor instanceof DjangoTemplateVisitor) accept((DjangoTemplateVisitor)visitor);
        else super.accept(visitor);
    }

}
