/*
 * Holds four shared 16×16 icons. Each is built by blankIcon from a new ARGB image whose pixels
 * start fully transparent, and DjangoTemplateFileType shows NAVIGATION_TEMPLATE.
 */
package com.obriro.django

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

// Blank placeholder art: the plug-in ships no icon images.
object DjangoIcons {
    @JvmField
    val CONFIGURATION: Icon = blankIcon()

    @JvmField
    val NEW_PROJECT: Icon = blankIcon()

    @JvmField
    val NAVIGATION_TEMPLATE: Icon = blankIcon()

    @JvmField
    val NAVIGATION_PYTHON: Icon? = blankIcon()

    private fun blankIcon(): Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
}
