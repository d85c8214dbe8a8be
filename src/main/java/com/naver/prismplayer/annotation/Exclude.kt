package com.naver.prismplayer.annotation

/**
 * Marks a field that Gson leaves out (see GsonExclusionStrategy).
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class Exclude
