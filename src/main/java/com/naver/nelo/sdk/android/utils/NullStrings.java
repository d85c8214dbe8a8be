/*
 * Holds the literal text null as one shared constant.
 */
package com.naver.nelo.sdk.android.utils;

import org.jetbrains.annotations.NotNull;

public final class NullStrings {
    @NotNull
    public static final String NULL_VALUE = "null";
}
