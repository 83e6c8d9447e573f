/*
 * Contributes no view nodes: getNodes returns an empty immutable set.
 */
package com.obriro.django.elements.view;

import com.obriro.elements.service.view.ViewNode;
import com.obriro.elements.service.view.ViewNodeProvider;

import java.util.Set;

public class DjangoDBViewNodeProvider implements ViewNodeProvider {
    @Override
    public Set<ViewNode> getNodes() {
        return Set.of();
    }
}
