/*
 * Wraps the AST node of an endlocalize tag as a PSI element with a typed entry point for Django
 * template visitors.
 */
package com.obriro.django.template.psi.impl;

import com.obriro.django.template.psi.DjangoTemplateEndlocalizeTag;
import com.obriro.django.template.psi.DjangoTemplateVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateEndlocalizeTagImpl extends ASTWrapperPsiElement implements DjangoTemplateEndlocalizeTag {
    public DjangoTemplateEndlocalizeTagImpl(@NotNull ASTNode astNode) {
        super(astNode);
    }

    public void accept(@NotNull DjangoTemplateVisitor djangoTemplateVisitor) {
        djangoTemplateVisitor.visitEndlocalizeTag(this);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor psiElementVisitor) {
        // A DjangoTemplateVisitor is dispatched to visitEndlocalizeTag; any other visitor falls
        // back to the generic element visit of ASTWrapperPsiElement.
        if (psiElementVisitor instanceof DjangoTemplateVisitor) accept((DjangoTemplateVisitor) psiElementVisitor);
        else super.accept(psiElementVisitor);
    }
}
