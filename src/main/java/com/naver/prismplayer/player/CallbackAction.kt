package com.naver.prismplayer.player

/**
 * 완료 콜백과 함께 실행되는 컨디션의 기본 구현.
 *
 */
abstract class CallbackAction : PlayerHandle.PlayerCondition {

    /**
     * Non-null only between runAfter and the first finish; clearing it makes the completion
     * callback fire at most once.
     */
    private var onDone: (() -> Unit)? = null

    /**
     * 완료 시 호출할 콜백을 저장하고 [onStart]를 호출한다.
     *
     */
    override fun runAfter(afterMs: Int, onDone: () -> Unit) {
        // The callback is stored before onStart, so a subclass that finishes synchronously inside
        // onStart still triggers it.
        this.onDone = onDone
        onStart(afterMs)
    }

    /** 액션이 시작될 때 호출된다. */
    protected open fun onStart(afterMs: Int) {

    }

    /** 저장된 콜백을 한 번만 호출하고 [onFinished]를 호출한다.  */
    protected fun finish() {
        // onDone is cleared before it is invoked, so a nested finish from inside the callback does
        // nothing. onFinished runs only after the callback returns.
        onDone?.let {
            onDone = null
            it()
            onFinished()
        }
    }

    /** 액션이 종료된 후 호출된다.  */
    protected open fun onFinished() {
        // Do nothing
    }
}
