// Stand-in for the vendor's view node extension point (com.obriro.elements; the vendor's plug-in is not
// available here). Providers are registered in plugin.xml as
// <extensions defaultExtensionNs="com.obriro.elements"><viewNodeProvider implementation="..."/></extensions>;
// the host launcher declares the point, as the vendor's plug-in would.
package com.obriro.elements.service.view;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.Set;

public interface ViewNodeProvider {
    ExtensionPointName<ViewNodeProvider> EP_NAME = ExtensionPointName.create("com.obriro.elements.viewNodeProvider");

    Set<ViewNode> getNodes();
}
