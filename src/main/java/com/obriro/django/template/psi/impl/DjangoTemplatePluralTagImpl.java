/*
 * PSI element for a DjangoTemplatePluralTag node: it wraps one AST node and sends language
 * visitors to visitPluralTag, while other visitors use the platform's generic visiting.
 */
package com.obriro.django.template.psi.impl;

import com.obriro.django.template.psi.DjangoTemplatePluralTag;
import com.obriro.django.template.psi.DjangoTemplateVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplatePluralTagImpl extends ASTWrapperPsiElement implements DjangoTemplatePluralTag {

    public DjangoTemplatePluralTagImpl(@NotNull ASTNode node) {
        super(node);
    }
    
    public void accept(@NotNull DjangoTemplateVisitor visitor) {
        visitor.visitPluralTag(this);
    }
    
    public void accept(@NotNull PsiElementVisitor visitor) {
        // Only a DjangoTemplateVisitor gets the typed visitPluralTag callback. Every other
        // PsiElementVisitor falls back to the default dispatch inherited from
        // ASTWrapperPsiElement.
        if (visitor instanceof DjangoTemplateVisitor) accept((DjangoTemplateVisitor)visitor);
        else super.accept(visitor);
    }

}
