// Stand-in for the vendor's view node (com.obriro.elements; the vendor's plug-in is not available here).
// The plug-in only names the type, so it has no members here.
package com.obriro.elements.service.view;

public interface ViewNode {
}
