/*
 * Block tag node that carries a name identifier through PsiNameIdentifierOwner.
 */
package com.obriro.django.template.psi;

import com.intellij.psi.PsiNameIdentifierOwner;

public interface DjangoTemplateBlockTag extends PsiNameIdentifierOwner {

}
