package com.naver.prismplayer.offline;

import kotlin.jvm.functions.Function1;

/**
 * Adapts a Kotlin one-argument function to the n7.o_2 interface by invoking it on each apply.
 */
final class FunctionWrapper implements n7.o_2 {

    private final Function1 function;

    FunctionWrapper(Function1 function) {
        this.function = function;
    }

    @Override
    public final Object apply(@m7.f_2 Object t) {
        return function.invoke(t);
    }
}
