/*
 * PSI element for a custom tag. Construction passes the node to DjangoTemplateCustomTagMixin, and
 * this class itself adds only the two-way visitor dispatch.
 */
package com.obriro.django.template.psi.impl;

import com.obriro.django.template.psi.DjangoTemplateCustomTag;
import com.obriro.django.template.psi.DjangoTemplateCustomTagMixin;
import com.obriro.django.template.psi.DjangoTemplateVisitor;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateCustomTagImpl extends DjangoTemplateCustomTagMixin implements DjangoTemplateCustomTag {

    public DjangoTemplateCustomTagImpl(@NotNull ASTNode node) {
        super(node);
    }

    public void accept(@NotNull DjangoTemplateVisitor visitor) {
        visitor.visitCustomTag(this);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        // Template visitors are sent to visitCustomTag. All others use the superclass accept, so
        // both visitor kinds can walk a tree containing custom tags.
        if (visitor instanceof DjangoTemplateVisitor) accept((DjangoTemplateVisitor)visitor);
        else super.accept(visitor);
    }

}
