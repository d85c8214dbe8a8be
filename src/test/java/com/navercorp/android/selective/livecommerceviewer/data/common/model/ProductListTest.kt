/*
 * Covers upsertProduct, which folds one OptionalInfo into the PromotionResponse from the server.
 * An entry with a matching productNo is replaced in place, a new productNo is added, and a pinned
 * update removes its product. A null update returns the state unchanged, and a missing state or
 * list is created. hasChanged and isInProgress are checked alongside.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ProductListTest {

    private fun info(no: Long?, pinned: Boolean? = null, status: ProductStatus? = null) = OptionalInfo(no, pinned, status)

    @Test
    fun aSocketPromotionIsMergedIntoThePromotionsFromTheServer() {
        val server = Gson().fromJson(
            """{"promotions":[{"productNo":1,"status":"PROGRESS"},{"productNo":2}]}""",
            PromotionResponse::class.java
        )

        val replaced = upsertProduct(server, info(1))!!
        // productNo 1 keeps its position, and its server status PROGRESS is gone, because the
        // whole entry is replaced rather than merged field by field.
        assertEquals(listOf(info(1), info(2)), replaced.promotions)
        assertTrue(replaced.hasChanged(server))

        val added = upsertProduct(replaced, info(3))!!
        // Compared as a set, because the test fixes only that the new entry is present, not where
        // it lands.
        assertEquals(setOf(info(1), info(2), info(3)), added.promotions!!.toSet())
        assertFalse(added.hasChanged(added.copy()))
    }

    @Test
    fun aPinnedUpdateRemovesItsProductAndMissingStatesAreCreated() {
        val state = PromotionResponse(listOf(info(1), info(2)))
        assertEquals(listOf(info(2)), upsertProduct(state, info(1, pinned = true))!!.promotions)

        // A null update hands back the very same state object, not a copy.
        assertSame(state, upsertProduct(state, null))
        assertEquals(listOf(info(5)), upsertProduct(null, info(5))!!.promotions)
        assertEquals(listOf(info(5)), upsertProduct(PromotionResponse(null), info(5))!!.promotions)
        assertNull(upsertProduct(null, null))
    }

    @Test
    fun onlyAProgressStatusIsInProgress() {
        assertTrue(info(1, status = ProductStatus.PROGRESS).isInProgress())
        assertFalse(info(1).isInProgress())
        assertFalse((null as OptionalInfo?).isInProgress())
    }
}
