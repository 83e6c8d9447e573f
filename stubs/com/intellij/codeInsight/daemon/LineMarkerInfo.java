// Stand-in for the IntelliJ platform's LineMarkerInfo (the host is not available here).
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;
import java.awt.event.MouseEvent;
import java.util.function.Function;

/** A gutter marker: an icon on the line of an element, with a tooltip and a click action. */
public class LineMarkerInfo<T extends PsiElement> {
  private final T element;
  private final TextRange range;
  private final Icon icon;
  private final Function<? super T, String> tooltipProvider;
  private final GutterIconNavigationHandler<T> navigationHandler;

  public LineMarkerInfo(T element, TextRange range, Icon icon, Function<? super T, String> tooltipProvider,
                        GutterIconNavigationHandler<T> navigationHandler) {
    this.element = element;
    this.range = range;
    this.icon = icon;
    this.tooltipProvider = tooltipProvider;
    this.navigationHandler = navigationHandler;
  }

  public T getElement() {
    return element.isValid() ? element : null;
  }

  public TextRange getRange() {
    return range;
  }

  public Icon getIcon() {
    return icon;
  }

  public String getLineMarkerTooltip() {
    T current = getElement();
    return current == null || tooltipProvider == null ? null : tooltipProvider.apply(current);
  }

  public GutterIconNavigationHandler<T> getNavigationHandler() {
    return navigationHandler;
  }

  /** What a click on the icon does. */
  public void navigate(MouseEvent event) {
    T current = getElement();
    if (current != null && navigationHandler != null) navigationHandler.navigate(event, current);
  }
}
