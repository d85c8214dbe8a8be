/*
 * Source-retention marker annotation that is discarded at compile time and not visible at runtime.
 */
package com.naver.prismplayer.player;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@kotlin.annotation.Retention(kotlin.annotation.AnnotationRetention.SOURCE)
@Retention(RetentionPolicy.SOURCE)
public @interface SourceOnlyMarkerC {
}
