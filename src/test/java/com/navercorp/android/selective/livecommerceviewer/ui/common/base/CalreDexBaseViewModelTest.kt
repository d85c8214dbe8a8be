/*
 * Verifies that a CalreDexBaseViewModel subclass registers itself with its parent state on
 * bindView. When onReadyChanged(false) follows a true, it must dispose its Rx subscriptions,
 * cancel coroutines in viewModelScope and clear the global OverlayPipBackInfoHolder. The parent
 * state comes from Fake, whose recorded calls are searched by method name. Because the pip back
 * info is held process-wide, the test sets it first so that the final null check shows the view
 * model cleared it.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.base

import androidx.lifecycle.viewModelScope
import com.naver.prismplayer.Fake
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexSolutionConfigs
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexSolutionUiConfigs
import com.navercorp.android.selective.livecommerceviewer.prismplayer.PlayerType
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip.OverlayPipBackInfo
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip.OverlayPipBackInfoHolder
import io.reactivex.disposables.Disposables
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CalreDexBaseViewModelTest {

    private val state = Fake()

    /**
     * Inner so that it can read the test's Fake; state.of() yields the BaseLiveViewerState the
     * base class uses, and its calls are recorded in state.calls.
     */
    private inner class PageViewModel : CalreDexBaseViewModel() {
        override val shoppingViewModel: BaseLiveViewerState = state.of()
    }

    @Test
    fun aPageThatLosesSelectionStopsItsWorkAndDropsThePipBackInfo() {
        val app = RuntimeEnvironment.getApplication()
        // Only the presence of this info matters; it is checked against null at the end.
        OverlayPipBackInfoHolder.setInfo(
            OverlayPipBackInfo(
                null, app, CalreDexViewerRequestInfo("https://view.example/lives/1001"), app, CalreDexSolutionConfigs(),
                CalreDexSolutionUiConfigs(), null, false, false, null, false, PlayerType.DEFAULT_PLAYER, false, false, false, false,
            ),
        )
        val viewModel = PageViewModel()
        viewModel.bindView()
        // single throws unless addChildState was recorded exactly once, and its argument list must
        // hold just this view model.
        assertEquals(listOf<Any?>(viewModel), state.calls.single { it.first == "addChildState" }.second)

        val subscription = Disposables.empty().also { viewModel.disposables.add(it) }
        // Stays active for a minute of virtual time, so it is still running when cancellation is
        // checked.
        val job = viewModel.viewModelScope.launch { delay(60_000) }

        // Becoming ready leaves both kinds of work alive.
        viewModel.onReadyChanged(true)
        assertFalse(subscription.isDisposed)
        assertFalse(job.isCancelled)

        // Losing readiness tears down the disposables and the scope's jobs together.
        viewModel.onReadyChanged(false)
        assertTrue(subscription.isDisposed)
        assertTrue(job.isCancelled)
        assertNull(OverlayPipBackInfoHolder.getInfo())
    }
}
