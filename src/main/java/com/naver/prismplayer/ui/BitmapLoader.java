/*
 * Loads a bitmap for a URL and reports the outcome through a callback that takes a bitmap and an
 * exception.
 */
package com.naver.prismplayer.ui;

import android.graphics.Bitmap;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public interface BitmapLoader {
    void load(@NotNull String url, @NotNull Function2<? super Bitmap, ? super Exception, Unit> callback);
}
