/*
 * One filter application node; its variable accessor may return null.
 */
package com.obriro.django.template.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface DjangoTemplateFilterCall extends PsiElement {

  @Nullable
  DjangoTemplateVariable getVariable();
}
