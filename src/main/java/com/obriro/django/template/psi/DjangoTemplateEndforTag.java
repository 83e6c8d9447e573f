/*
 * Marker PSI type for the endfor tag node, without extra accessors.
 */
package com.obriro.django.template.psi;

import com.intellij.psi.PsiElement;

public interface DjangoTemplateEndforTag extends PsiElement {

}
