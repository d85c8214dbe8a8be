/*
 * Checks PreferenceStore's typed get and put, and its bulk removal by key prefix or by regular
 * expression.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.preference

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferenceStoreTest {
    @Before
    fun setUp() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
    }

    @Test
    fun valuesPersistAndPrefixRemovalSparesOtherKeys() {
        PreferenceStore.putString("tutorial_live", "done")
        PreferenceStore.putBoolean("tutorial_replay", true)
        PreferenceStore.putLong("session_started", 42L)

        assertEquals("done", PreferenceStore.getString("tutorial_live"))
        // Returns true here, where matching keys were removed.
        assertTrue(PreferenceStore.removeByPrefix("tutorial_"))

        // Removed keys read back as defaults: an empty string, false, or the caller's default.
        assertEquals("", PreferenceStore.getString("tutorial_live"))
        assertFalse(PreferenceStore.getBoolean("tutorial_replay"))
        // session_started lacks the prefix and survives.
        assertEquals(42L, PreferenceStore.getLong("session_started", 0L))
    }

    @Test
    fun regexRemovalMatchesAnywhereInTheKey() {
        PreferenceStore.putInt("live_123_reward", 1)
        PreferenceStore.putInt("live_123_swipe", 2)

        // The pattern need only occur somewhere in the key, as reward does in the middle of
        // live_123_reward.
        PreferenceStore.removeByRegex(Regex("reward"))

        assertEquals(-1, PreferenceStore.getInt("live_123_reward", -1))
        // live_123_swipe does not contain the pattern and keeps its value.
        assertEquals(2, PreferenceStore.getInt("live_123_swipe", -1))
    }
}
