/*
 * PSI element for an else tag. It wraps one AST node, has no child accessors, and only directs
 * template visitors to visitElseTag.
 */
package com.obriro.django.template.psi.impl;

import com.obriro.django.template.psi.DjangoTemplateElseTag;
import com.obriro.django.template.psi.DjangoTemplateVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateElseTagImpl extends ASTWrapperPsiElement implements DjangoTemplateElseTag {

    public DjangoTemplateElseTagImpl(@NotNull ASTNode node) {
        super(node);
    }

    public void accept(@NotNull DjangoTemplateVisitor visitor) {
        visitor.visitElseTag(this);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        // A DjangoTemplateVisitor receives the typed callback. Every other visitor falls back to
        // the superclass accept, keeping generic tree walks working.
        if (visitor instanceof DjangoTemplateVisitor) accept((DjangoTemplateVisitor)visitor);
        else super.accept(visitor);
    }

}
