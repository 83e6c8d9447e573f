/*
 * Tag block node whose tag content accessor may return null.
 */
package com.obriro.django.template.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface DjangoTemplateTagBlock extends PsiElement {

  @Nullable
  DjangoTemplateTagContent getTagContent();

}
