// Stand-in for the IntelliJ platform's RelatedItemLineMarkerInfo (the host is not available here).
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

/** A gutter marker that leads to a list of related elements (its navigation targets). */
public class RelatedItemLineMarkerInfo<T extends PsiElement> extends LineMarkerInfo<T> {
  private final Supplier<? extends List<? extends PsiElement>> targets;
  private final String popupTitle;
  private final Function<? super PsiElement, String> targetPresentation;

  public RelatedItemLineMarkerInfo(T element, TextRange range, Icon icon, Function<? super T, String> tooltipProvider,
                                   GutterIconNavigationHandler<T> navigationHandler,
                                   Supplier<? extends List<? extends PsiElement>> targets,
                                   String popupTitle, Function<? super PsiElement, String> targetPresentation) {
    super(element, range, icon, tooltipProvider, navigationHandler);
    this.targets = targets;
    this.popupTitle = popupTitle;
    this.targetPresentation = targetPresentation;
  }

  public List<? extends PsiElement> getTargets() {
    return targets.get();
  }

  /** Title of the chooser shown when the icon leads to several targets. */
  public String getPopupTitle() {
    return popupTitle;
  }

  /** The row text of a target in the chooser. */
  public String getTargetText(PsiElement target) {
    return targetPresentation.apply(target);
  }
}
