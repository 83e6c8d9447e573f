/*
 * PSI node for a load tag. It wraps one syntax-tree node and lists the library names that sit
 * directly beneath it. Template visitors reach visitLoadTag, and other visitors take the inherited
 * generic path.
 */
package com.obriro.django.template.psi.impl;

import com.obriro.django.template.psi.DjangoTemplateLibraryName;
import com.obriro.django.template.psi.DjangoTemplateLoadTag;
import com.obriro.django.template.psi.DjangoTemplateVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateLoadTagImpl extends ASTWrapperPsiElement implements DjangoTemplateLoadTag {

    public DjangoTemplateLoadTagImpl(@NotNull ASTNode node) {
        super(node);
    }

    public void accept(@NotNull DjangoTemplateVisitor visitor) {
        visitor.visitLoadTag(this);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        if (visitor instanceof DjangoTemplateVisitor) accept((DjangoTemplateVisitor) visitor);
        else super.accept(visitor);
    }

    @Override
    @NotNull
    public List<DjangoTemplateLibraryName> getLibraryNameList() {
        // Names come back in source order, one entry per direct library-name child, so a tag
        // holding two names yields a list of two. Nested nodes are not searched, and a tag with no
        // names gives an empty list.
        return PsiTreeUtil.getChildrenOfTypeAsList(this, DjangoTemplateLibraryName.class);
    }
}
