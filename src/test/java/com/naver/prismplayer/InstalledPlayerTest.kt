package com.naver.prismplayer

import com.naver.prismplayer.player.PrismPlayerApi
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InstalledPlayerTest {

    @Test
    fun aSecondInstallWaitsUntilTheFirstIsReleased() {
        PrismPlayerApi.sharedPlayer = null
        PrismPlayerApi.installedPlayer = null
        assertThrows(IllegalArgumentException::class.java) { PrismPlayerApi.player }

        installFakeConfig()
        val first = PrismPlayerApi.player
        assertSame(RuntimeEnvironment.getApplication(), first.context)

        PrismPlayerApi.install(Fake().of<PlayerConfig>())
        assertSame(first, PrismPlayerApi.player)

        first.release()
        PrismPlayerApi.install(Fake().apply { values["application"] = RuntimeEnvironment.getApplication() }.of<PlayerConfig>())
        assertNotSame(first, PrismPlayerApi.player)
    }
}
