/*
 * Wraps a template variable node as a PSI element whose shared behavior comes from its mixin
 * superclass, and adds dispatch to visitVariable.
 */
package com.obriro.django.template.psi.impl;

import com.obriro.django.template.psi.DjangoTemplateVariable;
import com.obriro.django.template.psi.DjangoTemplateVariableMixin;
import com.obriro.django.template.psi.DjangoTemplateVisitor;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateVariableImpl extends DjangoTemplateVariableMixin implements DjangoTemplateVariable {

  public DjangoTemplateVariableImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull DjangoTemplateVisitor visitor) {
    visitor.visitVariable(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Non-template visitors fall through to the superclass accept, so generic tree walks still
    // reach this node.
    if (visitor instanceof DjangoTemplateVisitor) accept((DjangoTemplateVisitor)visitor);
    else super.accept(visitor);
  }

}
