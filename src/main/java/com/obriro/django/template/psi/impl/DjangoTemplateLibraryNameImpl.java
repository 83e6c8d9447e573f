/*
 * PSI node for a library name inside a load tag. Unlike its siblings, it extends a mixin instead
 * of the plain wrapper, so it inherits that mixin's behaviour. Template visitors reach
 * visitLibraryName, and other visitors use the mixin's inherited accept.
 */
package com.obriro.django.template.psi.impl;

import com.obriro.django.template.psi.DjangoTemplateLibraryName;
import com.obriro.django.template.psi.DjangoTemplateLibraryNameMixin;
import com.obriro.django.template.psi.DjangoTemplateVisitor;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateLibraryNameImpl extends DjangoTemplateLibraryNameMixin implements DjangoTemplateLibraryName {

    public DjangoTemplateLibraryNameImpl(@NotNull ASTNode node) {
        super(node);
    }

    public void accept(@NotNull DjangoTemplateVisitor visitor) {
        visitor.visitLibraryName(this);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        // For non-template visitors, super.accept resolves through the mixin's class hierarchy
        // rather than straight to the plain wrapper's accept.
        if (visitor instanceof DjangoTemplateVisitor) accept((DjangoTemplateVisitor) visitor);
        else super.accept(visitor);
    }
}
