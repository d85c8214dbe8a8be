package com.naver.prismplayer.api.strategy;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.naver.prismplayer.annotation.Exclude;

import org.jetbrains.annotations.Nullable;

/**
 * @컴포넌트: GsonExclusionStrategy
 * @설명: {@link Exclude} annoation 을 사용한 field 제외 strategy.
 */
public final class GsonExclusionStrategy implements ExclusionStrategy {
    @Override // com.google.gson.ExclusionStrategy
    public boolean shouldSkipClass(@Nullable Class<?> clazz) {
        return false;
    }

    @Override // com.google.gson.ExclusionStrategy
    public boolean shouldSkipField(@Nullable FieldAttributes f) {
        return f != null && ((Exclude) f.getAnnotation(Exclude.class)) != null;
    }
}
