package com.google.api;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

/**
 * A rule of the list {@link m_2}; the files that name it use none of its fields.
 */
public final class p_2 extends GeneratedMessageLite<p_2, p_2.c_2> implements q_2 {
    private static final p_2 DEFAULT_INSTANCE;
    private static volatile Parser<p_2> PARSER;

    private p_2() {
    }

    @Override
    protected final Object dynamicMethod(final GeneratedMessageLite.MethodToInvoke method, final Object arg0, final Object arg1) {
        switch(method) {
        case NEW_MUTABLE_INSTANCE:
            return new p_2();
        case NEW_BUILDER:
            return new c_2();
        case BUILD_MESSAGE_INFO:
            // No fields: whatever a parse meets is kept as unknown fields and written back.
            return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
        case GET_DEFAULT_INSTANCE:
            return DEFAULT_INSTANCE;
        case GET_PARSER:
            Parser<p_2> parser = PARSER;
            if (parser == null) {
                synchronized(p_2.class) {
                    parser = PARSER;
                    if (parser == null) {
                        parser = new GeneratedMessageLite.DefaultInstanceBasedParser<p_2>(DEFAULT_INSTANCE);
                        PARSER = parser;
                    }
                }
            }
            return parser;
        case GET_MEMOIZED_IS_INITIALIZED:
            return (byte)1;
        case SET_MEMOIZED_IS_INITIALIZED:
            return null;
        default:
            throw new UnsupportedOperationException();
        }
    }

    public static c_2 newBuilder() {
        return (c_2) DEFAULT_INSTANCE.createBuilder();
    }

    static {
        DEFAULT_INSTANCE = new p_2();
        GeneratedMessageLite.registerDefaultInstance(p_2.class, DEFAULT_INSTANCE);
    }

    public static final class c_2 extends GeneratedMessageLite.Builder<p_2, c_2> implements q_2 {
        private c_2() {
            super(DEFAULT_INSTANCE);
        }
    }
}
