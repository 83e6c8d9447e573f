// Stand-in for the IntelliJ platform's NavigationGutterIconBuilder (the host is not available here).
package com.intellij.codeInsight.navigation;

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.navigation.impl.PsiTargetPresentationRenderer;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

/** Builds a gutter marker that navigates to a set of targets, or offers a chooser when there are several. */
public class NavigationGutterIconBuilder<T extends PsiElement> {
  private final Icon icon;
  private final List<T> targets = new ArrayList<>();
  private Supplier<? extends PsiTargetPresentationRenderer<T>> renderer = PsiTargetPresentationRenderer::new;
  private String tooltipText;
  private String popupTitle;

  protected NavigationGutterIconBuilder(Icon icon) {
    this.icon = icon;
  }

  public static NavigationGutterIconBuilder<PsiElement> create(Icon icon) {
    return new NavigationGutterIconBuilder<>(icon);
  }

  public NavigationGutterIconBuilder<T> setTargets(Collection<? extends T> targets) {
    this.targets.clear();
    this.targets.addAll(targets);
    return this;
  }

  public NavigationGutterIconBuilder<T> setTargetRenderer(Supplier<? extends PsiTargetPresentationRenderer<T>> renderer) {
    this.renderer = renderer;
    return this;
  }

  public NavigationGutterIconBuilder<T> setTooltipText(String tooltipText) {
    this.tooltipText = tooltipText;
    return this;
  }

  public NavigationGutterIconBuilder<T> setPopupTitle(String popupTitle) {
    this.popupTitle = popupTitle;
    return this;
  }

  public RelatedItemLineMarkerInfo<PsiElement> createLineMarkerInfo(PsiElement element) {
    List<T> snapshot = List.copyOf(targets);
    String tooltip = tooltipText;
    String title = popupTitle;
    return new RelatedItemLineMarkerInfo<>(
      element, element.getTextRange(), icon, e -> tooltip,
      (event, e) -> navigate(event, snapshot, title),
      () -> snapshot, title, target -> render(cast(target)));
  }

  @SuppressWarnings("unchecked")
  private T cast(PsiElement element) {
    return (T)element;
  }

  private String render(T target) {
    PsiTargetPresentationRenderer<T> presentation = renderer.get();
    String text = presentation.getElementText(target);
    String container = presentation.getContainerText(target);
    return container == null ? text : text + "  " + container;
  }

  /**
   * With more than one live target, this stub lists the rendered rows in a plain Swing popup menu
   * at the click point, and does nothing without a mouse event from a component; the platform
   * builder opens its own chooser list, titled with the popup title.
   */
  private void navigate(MouseEvent event, List<T> targets, String title) {
    List<T> valid = targets.stream().filter(PsiElement::isValid).toList();
    if (valid.size() == 1) {
      open(valid.get(0));
      return;
    }
    if (valid.isEmpty() || event == null || !(event.getSource() instanceof Component)) return;
    JPopupMenu menu = new JPopupMenu(title);
    for (T target : valid) {
      JMenuItem item = new JMenuItem(render(target));
      item.addActionListener(a -> open(target));
      menu.add(item);
    }
    menu.show((Component)event.getSource(), event.getX(), event.getY());
  }

  private static void open(PsiElement target) {
    PsiElement navigationElement = target.getNavigationElement();
    if (navigationElement instanceof Navigatable && ((Navigatable)navigationElement).canNavigate()) {
      ((Navigatable)navigationElement).navigate(true);
    }
  }
}
