/*
 * Filter expression node holding an optional variable, which may be null, and a non-null list of
 * filter call nodes.
 */
package com.obriro.django.template.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DjangoTemplateFilterExpression extends PsiElement {

  @Nullable
  DjangoTemplateVariable getVariable();
  @NotNull
  List<DjangoTemplateFilterCall> getFilterCallList();

}
