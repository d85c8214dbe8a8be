package com.naver.prismplayer.offline;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

/**
 * Adapts a Kotlin one-argument function to the RxJava Function interface by invoking it on each apply.
 */
final class FunctionWrapper implements Function {

    private final Function1 function;

    FunctionWrapper(Function1 function) {
        this.function = function;
    }

    @Override
    public final Object apply(@NonNull Object t) {
        return function.invoke(t);
    }
}
