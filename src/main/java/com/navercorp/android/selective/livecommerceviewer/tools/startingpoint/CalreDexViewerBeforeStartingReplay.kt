/*
 * Replay variant of the pre-start presenter with no members of its own. It passes its request
 * info, disposable, repository and callback straight to CalreDexViewerBeforeStartingPresenter.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.startingpoint

import app.live.api.BeforeStartingRepository
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import io.reactivex.disposables.CompositeDisposable

class CalreDexViewerBeforeStartingReplay(
    viewerRequestInfo: CalreDexViewerRequestInfo,
    disposable: CompositeDisposable,
    beforeStartingRepository: BeforeStartingRepository,
    beforeStartingCallback: BeforeStartingCallback
) :
    CalreDexViewerBeforeStartingPresenter(
        viewerRequestInfo,
        disposable,
        beforeStartingRepository,
        beforeStartingCallback,
        CalreDexViewerBeforeStartingReplay::class.java.simpleName,
    )
