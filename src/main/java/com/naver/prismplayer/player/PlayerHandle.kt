package com.naver.prismplayer.player

import com.naver.prismplayer.utils.Cancelable

/**
 * 플레이어 포커스를 다루는 핸들
 *
 * 여러개의 플레이어 중 하나의 플레이어가 포커스를 가지게 됩니다.
 */
interface PlayerHandle {

    /**
     * 포커스를 획득한 플레이어에 대한 리스너
     */
    interface PlayerEventListener {
        /**
         * 플레이어가 포커스를 얻거나 잃었을때 이벤트를 전달합니다.
         *
         * @param handle 이 리스너가 등록된 플레이어 핸들
         * @param isFocused 플레이어가 포커스를 가진 상태인지 여부.
         * @param player 포커스의 대상이 됐거나 포커스를 잃어버린 플레이어.
         */
        fun onFocusChanged(handle: PlayerHandle, isFocused: Boolean, player: Player)
    }

    /**
     * 플레이어그룹에 적용할 리스너
     */
    interface GroupListener {
        /**
         * @param priority 우선순위.
         */
        fun onPriorityChanged(priority: Int) {}

        /**
         * 우선순위의 영역이 갱신되었을때 호출됩니다.
         *
         * @param max 최대 우선순위
         * @param min 최소 우선순위
         */
        fun onRangeChanged(max: Int, min: Int) {}

        /**
         * 우선순위가 삭제된 경우 호출됩니다.
         *
         * @param priority 삭제된 우선순위.
         */
        fun onPriorityRemoved(priority: Int) {}

        fun onFocusEvent(priority: Int) {}
    }

    /**
     * 플레이어에 적용할 조건을 설정합니다.
     *
     * 연산자를 통해 조건을 연결하여 플레이어에 조건을 적용할 수 있습니다.
     */
    interface PlayerCondition {
        /**
         * 플레이어 조건과 논리합 연산을 수행합니다.
         *
         * @param other 논리연산을 적용할 조건.
         *
         * @return 결합된 조건
         */
        infix fun or(other: PlayerCondition): PlayerCondition = OrCondition(listOf(this, other))

        /**
         * 플레이어 조건과 논리곱 연산을 수행합니다.
         *
         * @param other 논리연산을 적용할 조건.
         *
         * @return 결합된 조건
         */
        infix fun and(other: PlayerCondition): PlayerCondition = AndCondition(listOf(this, other))

        /**
         * 설정된 조건이 만족 된 경우의 콜백을 설정합니다.
         *
         * @param priority 조건이 적용될 플레이어의 우선순위.
         * @param callback 조건이 만족 되었을때 호출될 콜백.
         */
        fun runAfter(priority: Int, callback: () -> Unit)

        /**
         * 현재 설정된 조건을 취소합니다.
         */
        fun cancel()

        /**
         * Naming the companion ConditionFactory lets it serve both as the static factory and as
         * the receiver type for condition-building lambdas such as withCondition and
         * applyCondition.
         */
        companion object ConditionFactory {
            /**
             * 플레이어 조건과 논리합 연산을 수행하는 조건.
             *
             * @param conditions 논리합을 수행할 플레이어 조건들.
             *
             * @return 논리합된 조건
             */
            fun anyOf(vararg conditions: PlayerCondition): PlayerCondition =
                    OrCondition(listOf(*conditions))

            /**
             * 플레이어 조건과 논리곱 연산을 수행하는 조건.
             *
             * @param conditions 논리곱을 수행할 플레이어 조건들.
             *
             * @return 논리곱된 조건
             */
            fun allOf(vararg conditions: PlayerCondition): PlayerCondition =
                    AndCondition(listOf(*conditions))

            /**
             * 카운트 없이 생성되는 [ImmediateCondition].
             */
            fun immediately(): PlayerCondition = ImmediateCondition(null)

            /**
             * 주어진 카운트로 생성되는 [ImmediateCondition].
             */
            fun afterCount(ALIVE_COUNT: Int): PlayerCondition = ImmediateCondition(ALIVE_COUNT)

            /**
             * 우선순위에 대한 조건을 만듭니다.
             *
             * @param priority 조건에 사용할 우선순위.
             *
             * @return 우선순위 조건
             */
            @JvmOverloads
            fun onPriority(priority: Int? = null): PlayerCondition = PriorityCondition(priority)

            /**
             * 그룹 우선순위에 대한 조건을 만듭니다.
             *
             * @param priority 조건에 사용할 우선순위.
             *
             * @return 그룹 우선순위 조건.
             */
            @JvmOverloads
            fun onGroupPriority(priority: Int? = null): PlayerCondition =
                    GroupPriorityCondition(priority)

            /**
             * 선언된 시간이 지난 뒤 만족되는 조건.
             *
             * @return `millis` 이후에 적용될 조건.
             */
            fun afterTime(millis: Long): PlayerCondition = TimeCondition(millis)
        }
    }

    /**
     * 플레이어의 포커싱을 담당할 플레이어 핸들을 관리하거나 포커스가 되어 있는 현재 핸들을 관리합니다.
     */
    companion object PlayerFocusManager {
        /**
         * This is the name of the group the focus priorities are organised under.
         */
        const val FOCUS_GROUP_NAME = "PlayerFocus"
        /**
         * Together with MAX_PRIORITY this spans the whole Int range, so any Int is a valid
         * priority and there is no value outside the bounds.
         */
        const val MIN_PRIORITY = Int.MIN_VALUE
        const val MAX_PRIORITY = Int.MAX_VALUE
        /**
         * The default sits 1000 below MAX_PRIORITY, which leaves 1000 priority values above it,
         * from MAX_PRIORITY - 999 up to MAX_PRIORITY, that can still outrank a handle using the
         * default.
         */
        const val DEFAULT_PRIORITY = Int.MAX_VALUE - 1000
        /**
         * This wildcard is the default group name for the lookup functions below, so calling them
         * with no argument searches across every group rather than one named group.
         */
        const val ANY_GROUP = "*"

        /** This manager, under the name its Kotlin callers use (Java reads the PlayerFocusManager field). */
        val FOCUS_MANAGER: PlayerFocusManager get() = this

        /**
         * 그룹에서 발생된 이벤트를 수신할 리스너를 등록합니다.
         *
         * @param observer 등록할 리스너.
         */
        @JvmStatic
        fun addListener(observer: GroupListener) = PlayerFocus.addListener(observer)

        /**
         * 그룹에 사용될 순위를 등록합니다.
         *
         * @param groupName 순위를 등록할 그룹의 이름.
         * @param priorities 지정되어 질 순위 값들.
         */
        @JvmStatic
        fun setPriorities(groupName: String, vararg priorities: Int) =
                PlayerFocus.setPriorities(groupName, *priorities)

        /**
         * 그룹의 핸들을 찾아서 반환합니다.
         *
         * @param groupName 그룹의 이름
         *
         * @return 검색된 핸들
         */
        fun getPlayerByGroup(groupName: String = ANY_GROUP): PlayerHandle? =
                PlayerFocus.getGroup(groupName)

        /**
         * 그룹의 우선순위 값을 불러옵니다.
         *
         * @param groupName 우선순위 값을 불러오고자 하는 그룹 이름.
         *
         * @return 검색된 우선순위 값.
         */
        fun getGroupPriority(groupName: String = ANY_GROUP): Int =
                PlayerFocus.getGroupPriority(groupName)

        /**
         * 우선순위에 해당하는 핸들을 등록합니다.
         *
         * @param priority 이벤트를 수신받을 순위.
         * @param observer 포커스 변경을 수신할 핸들러.
         *
         * @return 등록된 핸들
         */
        fun observeAll(
                priority: Int,
                observer: (PlayerHandle, focused: Boolean, player: Player) -> Unit
        ): PlayerHandle = PlayerFocus.createFocus(priority, observer)

        /**
         * 우선순위에 해당하는 핸들을 등록합니다.
         *
         * @param priority 이벤트를 수신받을 순위.
         * @param observer 포커스 변경을 수신할 핸들러.
         *
         * @return 등록된 핸들
         */
        @JvmStatic
        fun observeGroup(
                priority: Int,
                observer: (PlayerHandle, focused: Boolean, player: Player) -> Unit
        ): PlayerHandle = PlayerFocus.requestFocus(priority, observer)

        /**
         * 조건을 설정하여 핸들을 가져옵니다.
         *
         * @param block 설정할 조건.
         *
         * @return 조건이 설정된 핸들
         */
        @JvmStatic
        fun withCondition(
                block: PlayerCondition.ConditionFactory.() -> PlayerCondition
        ): PlayerHandle? = PlayerFocus.runOnFocusedPlayer(block)

        /**
         * 설정된 그룹에 해당되는 우선순위를 불러옵니다.
         *
         * @param groupName 그룹의 이름
         *
         * @return 그룹의 우선순위. 그룹이 없으면 [DEFAULT_PRIORITY]
         */
        fun findPriority(groupName: String = ANY_GROUP): Int =
                PlayerFocus.findGroup(groupName)?.priority ?: DEFAULT_PRIORITY

        /**
         * 등록된 리스너를 제거합니다.
         *
         * @param observer 제거할 리스너.
         */
        @JvmStatic
        fun removeListener(observer: GroupListener) = PlayerFocus.removeListener(observer)

        /**
         * 순위의 이름을 등록합니다.
         *
         * @param hints 순위와 이름의 쌍.
         */
        @JvmStatic
        fun registerHints(vararg hints: Pair<Int, String>) {
            for ((priority, name) in hints) {
                // A later hint with the same priority overwrites the earlier name, so only the
                // last name given for a priority is kept.
                PriorityNames.getPriorityNames()[priority] = name
            }
        }

        /**
         * 포커스된 핸들과 그 플레이어로 `task`를 실행합니다.
         *
         * @param task 실행할 타스크.
         *
         * @return 포커스된 핸들
         */
        @JvmStatic
        fun runOnFocusedPlayer(task: PlayerHandle.(Player) -> Unit): PlayerHandle? =
                focusedPlayer?.apply {
                    // If focusedPlayer is non-null but its player is null, the task is not run and
                    // the focused handle is still returned.
                    player?.let { task(this, it) }
                }

        /**
         * 포커스된 핸들과 그 플레이어로 `task`를 실행합니다.
         *
         * @param task 실행할 타스크.
         */
        @JvmStatic
        fun runOnFocused(task: (PlayerHandle, Player) -> Unit): PlayerHandle? =
                runOnFocusedPlayer { player -> task(this, player) }

        /**
         * 포커스된 핸들.
         */
        @JvmStatic
        val focusedPlayer: PlayerHandle?
            get() = PlayerFocus.getFocus()

        /**
         * 포커스된 우선순위 값.
         */
        @JvmStatic
        val focusedPriority: Int
            get() = PlayerFocus.getFocusPriority()

        /**
         * 우선순위에 해당하는 핸들을 가져옵니다.
         *
         * @param priority 우선순위.
         *
         * @return 검색된 핸들
         */
        fun getPlayerAt(priority: Int): PlayerHandle? =
                PlayerFocus.getPlayer(priority)

        /**
         * 설정된 순위로 포커스를 요청합니다.
         *
         * @param priority 요청할 순위.
         * @param listener 포커스가 변경되었을때 실행할 리스너.
         *
         * @return 포커스를 요청한 핸들
         */
        fun requestFocus(priority: Int,
                         listener: PlayerEventListener? = null): PlayerHandle =
                PlayerFocus.requestFocus(priority, listener)

        /**
         * 설정된 순위로 리스너를 등록하여 포커스를 요청합니다.
         *
         * @param priority 요청할 순위.
         * @param listener 포커스가 변경되었을때 실행할 리스너.
         *
         * @return 포커스를 요청한 핸들
         */
        @JvmStatic
        @JvmOverloads
        fun focusPlayerWith(priority: Int,
                            listener: PlayerEventListener? = null): PlayerHandle =
                PlayerFocus.createFocus(priority, listener)

        /**
         * [PlayerCondition.ConditionFactory.afterTime] 조건으로 핸들을 가져옵니다.
         *
         * @param position 조건에 사용할 시간 값.
         *
         * @return 조건이 설정된 핸들
         */
        @JvmStatic
        fun seekFocused(position: Long): PlayerHandle? =
                withCondition {
                    // The position value is passed as a duration to afterTime, so the returned
                    // handle's condition is satisfied after that many milliseconds rather than at
                    // a playback position.
                    afterTime(position)
                }
    }

    /**
     * This reports whether the handle is still active.
     */
    val isActive: Boolean

    /**
     * 범위가 같은 그룹에 동일한 플레이어가 포커스된 경우 포커스를 넘깁니다.
     *
     * @param player 포커스을 전달할 플레이어.
     * @param force 강제로 포커스를 넘길지 여부.
     *
     * @return 결과 플레이어
     */
    fun swap(player: Player, force: Boolean = false): Player?

    /**
     * 새로운 핸들을 만듭니다.
     *
     * @param offset 이동할 우선순위
     *
     * @return 이동된 핸들.
     */
    fun move(offset: Int): PlayerHandle

    /**
     * This is the handle's position value in milliseconds, which is the same unit used by the time
     * conditions.
     */
    val position: Long

    /**
     * 설정된 시간 뒤에 핸들을 해제합니다. `millis`가 0 이하면 바로 해제합니다.
     *
     * @param millis 해제까지의 시간 (`millis` 단위).
     */
    fun releaseAfter(millis: Long) {
        if (millis <= 0L) {
            release()
        } else {
            // Positive durations are wrapped in a TimeCondition and go through releaseWhen, so a
            // zero or negative value never creates a timed condition; for example releaseAfter(0)
            // and releaseAfter(-5) both release at once, while releaseAfter(3000) defers through
            // the condition.
            releaseWhen(TimeCondition(millis))
        }
    }

    /**
     * 설정된 조건이 충족되면 핸들을 해제합니다.
     *
     * @param condition 설정할 조건.
     */
    fun releaseWhen(condition: PlayerCondition) {
        // The callback is registered under this handle's own priority, so the condition is
        // evaluated against the priority the handle holds at the time releaseWhen is called, not
        // any priority it is later moved to.
        condition.runAfter(priority) {
            release()
        }
    }

    /**
     * `block`으로 만든 조건이 충족되면 핸들을 해제합니다.
     *
     * @param block 설정할 조건.
     */
    fun applyCondition(block: PlayerCondition.ConditionFactory.() -> PlayerCondition) {
        // The companion object PlayerCondition is the ConditionFactory receiver, so the block can
        // call anyOf, afterTime and the other factory functions without a qualifier.
        releaseWhen(block(PlayerCondition))
    }

    /**
     * 플레이어로 `task`를 실행합니다.
     *
     * @param task 실행할 타스크.
     */
    fun withPlayer(task: Player.() -> Unit)

    /**
     * 포커스 리스너를 추가합니다.
     *
     * @param replay 등록 시점의 상태를 바로 전달할지 여부.
     * @param listener 추가할 리스너
     *
     * @return 등록을 취소할 수 있는 [Cancelable].
     */
    fun subscribe(replay: Boolean = false, listener: PlayerEventListener): Cancelable

    /**
     * 포커스 리스너를 추가합니다.
     *
     * @param replay 등록 시점의 상태를 바로 전달할지 여부.
     * @param observer 설정할 핸들러.
     *
     * @return 등록을 취소할 수 있는 [Cancelable].
     */
    fun subscribe(replay: Boolean = false, observer: (handle: PlayerHandle, focused: Boolean, player: Player) -> Unit): Cancelable =
            subscribe(replay, FocusListenerAdapter(observer))

    /**
     * 핸들러가 등록된 그룹의 명칭.
     */
    val groupName: String

    /**
     * 그룹의 우선순위로 이동한 핸들을 반환합니다.
     *
     * @return 이동된 핸들.
     */
    fun moveToTop(): PlayerHandle = move(findPriority(groupName))

    /**
     * This is null when the handle has no player attached.
     */
    val player: Player?

    /**
     * 핸들러의 우선순위.
     */
    val priority: Int

    /**
     * 핸들을 해제합니다.
     */
    fun release()

    /**
     * 핸들의 리스너.
     */
    var listener: PlayerEventListener?

    /**
     * [moveToTop]으로 얻은 핸들에 [releaseAfter]를 설정합니다.
     */
    fun withTimeout(millis: Long): PlayerHandle {
        // moveToTop returns a new handle from move, so the timeout is set on that returned handle,
        // not on this one; callers must keep and use the returned handle, since this handle is
        // left without a timeout.
        val handle = moveToTop()
        handle.releaseAfter(millis)
        return handle
    }
}
