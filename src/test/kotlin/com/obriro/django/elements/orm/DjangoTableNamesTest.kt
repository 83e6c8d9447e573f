/*
 * Checks how DjangoTableNames names a model's table. An explicit Meta.db_table wins, keeping only
 * the part after the dot. Otherwise an app label, taken from Meta.app_label or from the app
 * folder, is joined to the lowercased class name with an underscore.
 */
package com.obriro.django.elements.orm

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.python.psi.PyClass
import com.obriro.django.DjangoSite
import com.obriro.host.Host
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DjangoTableNamesTest {
    @Test
    fun `table names come from db_table, else the app label from Meta or the app folder and the model name`() {
        val site = DjangoSite(mapOf(
            "polls/models.py" to """
                from django.db import models


                class Question(models.Model):
                    text = models.CharField(max_length=200)


                class Choice(models.Model):
                    class Meta:
                        db_table = "archive.poll_choices"


                class Vote(models.Model):
                    class Meta:
                        app_label = "votes"
            """,
            "shop/models/product.py" to "class Product:\n    pass",
            "blog/entities.py" to "class BlogPost:\n    pass",
        ))
        // Collects every class in the file, skips the nested Meta classes and maps each remaining
        // class to its table name in source order.
        fun names(path: String) = PsiTreeUtil.findChildrenOfType(Host.openInEditor(site.project, path), PyClass::class.java)
            .filter { it.name != "Meta" }.map { DjangoTableNames.of(it) }

        // Question gives polls_question. Choice's db_table "archive.poll_choices" gives
        // poll_choices. Vote's app_label gives votes_vote.
        assertEquals(listOf("polls_question", "poll_choices", "votes_vote"), names("polls/models.py"))
        // The module sits inside a models package, and the label is the folder above it, shop, not
        // models. The class needs no models.Model base.
        assertEquals(listOf("shop_product"), names("shop/models/product.py"))
        // A module with any name still takes its folder as the label, and BlogPost is lowercased
        // as a whole to blogpost.
        assertEquals(listOf("blog_blogpost"), names("blog/entities.py"))
    }
}
