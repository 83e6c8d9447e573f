/*
 * Wraps the AST node of an endpartialdef tag as a PSI element. It builds on
 * DjangoTemplateEndPartialDefinitionMixin, which receives the node, rather than directly on
 * ASTWrapperPsiElement.
 */
package com.obriro.django.template.psi.impl;

import com.obriro.django.template.psi.DjangoTemplateEndPartialDefinitionMixin;
import com.obriro.django.template.psi.DjangoTemplateEndpartialdefTag;
import com.obriro.django.template.psi.DjangoTemplateVisitor;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateEndpartialdefTagImpl extends DjangoTemplateEndPartialDefinitionMixin implements DjangoTemplateEndpartialdefTag {
    public DjangoTemplateEndpartialdefTagImpl(@NotNull ASTNode astNode) {
        super(astNode);
    }

    public void accept(@NotNull DjangoTemplateVisitor djangoTemplateVisitor) {
        djangoTemplateVisitor.visitEndpartialdefTag(this);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor psiElementVisitor) {
        // A DjangoTemplateVisitor is dispatched to visitEndpartialdefTag; any other visitor goes
        // to the accept inherited from the mixin.
        if (psiElementVisitor instanceof DjangoTemplateVisitor) accept((DjangoTemplateVisitor) psiElementVisitor);
        else super.accept(psiElementVisitor);
    }
}
