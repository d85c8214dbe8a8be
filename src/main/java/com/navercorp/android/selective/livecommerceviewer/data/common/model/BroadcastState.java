/*
 * Lifecycle states of a broadcast, with predicates that test the constant against fixed sets of
 * states. Each predicate is a plain OR, AND or NOT over the eight single-state checks, so its
 * result depends only on the constant and no state is shared. Many predicates with different names
 * cover the same set, so compare the sets rather than the names before choosing or changing one.
 * isLoadable, isConnectable, isWatchable and isAccessible override ZaltaNiaStatus, which is why
 * they are not final.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model;

import live.product.shortform.ZaltaNiaStatus;

public enum BroadcastState implements ZaltaNiaStatus {
    /**
     * The trailing numbers match ordinal(); adding or moving a constant shifts the ordinals of
     * every constant after it.
     */
    NONE, // 0
    STANDBY, // 1
    ONAIR, // 2
    TEMPORARY, // 3
    END, // 4
    BLOCK, // 5
    ABORT, // 6
    BLIND; // 7

    public final boolean isStandby() {
        return this == STANDBY;
    }

    public final boolean isTemporary() {
        return this == TEMPORARY;
    }

    public final boolean isBlocked() {
        return this == BLOCK;
    }

    public final boolean isOnAir() {
        return this == ONAIR;
    }

    public final boolean isAborted() {
        return this == ABORT;
    }

    public final boolean isNone() {
        return this == NONE;
    }

    public final boolean isBlind() {
        return this == BLIND;
    }

    public final boolean isEnded() {
        return this == END;
    }

    /**
     * Same result as isStandby; likewise isCancelled equals isAborted, and isOnAirNow and
     * isBroadcasting equal isOnAir.
     */
    public final boolean isUpcoming() {
        return isStandby();
    }

    public final boolean isCancelled() {
        return isAborted();
    }

    public final boolean isNotBlind() {
        return !isBlind();
    }

    /**
     * True for NONE, STANDBY, TEMPORARY and BLIND; isIdle and isJoinable test the same four
     * states.
     */
    public final boolean isInactive() {
        return isNone() || isStandby() || isTemporary() || isBlind();
    }

    /**
     * False only for ABORT and BLIND; isNotStarted, isConnectable, isWatchable, isAnyActive,
     * isPreLiveOrEndedOrBlocked and isBeforeLiveEndedOrBlocked give the same result for every
     * state.
     */
    @Override
    public boolean isLoadable() {
        return isNone() || isStandby() || isOnAirOrTemporary() || isTemporary() || isEnded() || isBlocked();
    }

    public final boolean isIdle() {
        return isNone() || isStandby() || isTemporary() || isBlind();
    }

    public final boolean isStandbyOrLive() {
        return isStandby() || isOnAirOrTemporary();
    }

    /**
     * True for STANDBY, ONAIR, TEMPORARY and END; isZaltaNia, isOpen, isPlayable, isReady,
     * isSettled, isOnScreen, isAwaitingOrLive and the isStandby…OrEnded checks cover the same
     * four.
     */
    public final boolean isShowable() {
        return isStandby() || isOnAirOrTemporary() || isEnded();
    }

    /**
     * False for BLOCK, ABORT and BLIND; the other five states give true.
     */
    public final boolean isBeforeOrEnded() {
        return isBeforeStart() || isOnAirOrTemporary() || isEnded();
    }

    public final boolean isZaltaNia() {
        return isStandby() || isOnAirOrTemporary() || isTemporary() || isEnded();
    }

    public final boolean isOpen() {
        return !isBlind() && !isNone() && !isBlocked() && !isAborted();
    }

    public final boolean isPlayable() {
        return isStandby() || isOnAirOrTemporary() || isEnded();
    }

    public final boolean isLive() {
        return isOnAir() || isTemporary();
    }

    public final boolean isStandbyOrLiveOrEnded() {
        return isStandby() || isOnAirOrTemporary() || isEnded();
    }

    public final boolean isNotStarted() {
        return isNone() || isStandby() || isOnAirOrTemporary() || isTemporary() || isEnded() || isBlocked();
    }

    /**
     * True for END, BLOCK, ABORT and BLIND; END is in isOpen's set too, so for END both isOpen and
     * isClosed return true.
     */
    public final boolean isClosed() {
        return isEnded() || isBlocked() || isAborted() || isBlind();
    }

    public final boolean isStandbyOrLiveOrTemporary() {
        return isStandby() || isOnAirOrTemporary();
    }

    public final boolean isPreLiveOrEndedOrBlocked() {
        return isBeforeStart() || isOnAirOrTemporary() || isEnded() || isBlocked();
    }

    /**
     * Each of the eight states falls under one of these checks, so this returns true for every
     * constant.
     */
    public final boolean isUnavailable() {
        return isBeforeStart() || isOnAirOrTemporary() || isEnded() || isBlocked() || isAborted() || isBlind();
    }

    public final boolean isBeforeOrLive() {
        return isNone() || isStandby() || isOnAirOrTemporary();
    }

    @Override
    public boolean isConnectable() {
        return isNone() || isStandby() || isOnAir() || isTemporary() || isEnded() || isBlocked();
    }

    @Override
    public boolean isWatchable() {
        return isNone() || isStandby() || isOnAir() || isTemporary() || isEnded() || isBlocked();
    }

    /**
     * NONE, BLOCK, ABORT and BLIND; isInvalidState and isStoppedOrNone leave out BLIND, and
     * isForcedStop and isAbortedOrBlocked also leave out NONE.
     */
    public final boolean isTerminated() {
        return isAborted() || isBlind() || isBlocked() || isNone();
    }

    /**
     * True only for ONAIR, TEMPORARY and END.
     */
    @Override
    public boolean isAccessible() {
        return isOnAir() || isTemporary() || isEnded();
    }

    /**
     * False only for ONAIR and TEMPORARY, so it is always the negation of isLive.
     */
    public final boolean isDisabled() {
        return isNone() || isStandby() || isEnded() || isBlocked() || isAborted() || isBlind();
    }

    public final boolean isOnAirNow() {
        return isOnAir();
    }

    public final boolean isInvalidState() {
        return isAborted() || isBlocked() || isNone();
    }

    public final boolean isBeforeStart() {
        return isNone() || isStandby();
    }

    public final boolean isAbortedOrBlocked() {
        return isAborted() || isBlocked();
    }

    public final boolean isStoppedOrNone() {
        return isAborted() || isBlocked() || isNone();
    }

    public final boolean isForcedStop() {
        return isAborted() || isBlocked();
    }

    public final boolean isStandbyLiveOrEnded() {
        return isStandby() || isOnAirOrTemporary() || isEnded();
    }

    /**
     * Unlike isStandbyOrLive, this returns false for TEMPORARY.
     */
    public final boolean isStandbyOrOnAirOnly() {
        return isStandby() || isOnAir();
    }

    public final boolean isReady() {
        return isStandby() || isOnAirOrTemporary() || isEnded();
    }

    public final boolean isBroadcasting() {
        return isOnAir();
    }

    /**
     * Through isFinished this covers BLIND, TEMPORARY, END, BLOCK and ABORT, so only NONE, STANDBY
     * and ONAIR give false.
     */
    public final boolean isHiddenState() {
        return isBlind() || isTemporary() || isFinished();
    }

    public final boolean isEndedOrBlocked() {
        return isEnded() || isBlocked();
    }

    public final boolean isJoinable() {
        return isBeforeStart() || isTemporary() || isBlind();
    }

    public final boolean isOnScreen() {
        return isStandby() || isOnAirOrTemporary() || isEnded();
    }

    public final boolean isAnyActive() {
        return isNone() || isStandby() || isOnAir() || isTemporary() || isEnded() || isBlocked();
    }

    public final boolean isAwaitingOrLive() {
        return isStandby() || isOnAirOrTemporary() || isEnded();
    }

    public final boolean isFinished() {
        return isEnded() || isBlocked() || isAborted();
    }

    public final boolean isSettled() {
        return isStandby() || isOnAirOrTemporary() || isEnded();
    }

    public final boolean isBeforeLiveEndedOrBlocked() {
        return isNone() || isStandby() || isOnAirOrTemporary() || isEnded() || isBlocked();
    }

    /**
     * Many of the combined checks build on this; isLive returns the same result.
     */
    public final boolean isOnAirOrTemporary() {
        return isOnAir() || isTemporary();
    }
}
