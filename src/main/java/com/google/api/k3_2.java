package com.google.api;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

/**
 * A rule of the list {@link m3_2}; the files that name it use none of its fields.
 */
public final class k3_2 extends GeneratedMessageLite<k3_2, k3_2.b_2> implements l3_2 {
    private static final k3_2 DEFAULT_INSTANCE;
    private static volatile Parser<k3_2> PARSER;

    private k3_2() {
    }

    @Override
    protected final Object dynamicMethod(final GeneratedMessageLite.MethodToInvoke method, final Object arg0, final Object arg1) {
        switch(method) {
        case NEW_MUTABLE_INSTANCE:
            return new k3_2();
        case NEW_BUILDER:
            return new b_2();
        case BUILD_MESSAGE_INFO:
            // No fields: whatever a parse meets is kept as unknown fields and written back.
            return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
        case GET_DEFAULT_INSTANCE:
            return DEFAULT_INSTANCE;
        case GET_PARSER:
            Parser<k3_2> parser = PARSER;
            if (parser == null) {
                synchronized(k3_2.class) {
                    parser = PARSER;
                    if (parser == null) {
                        parser = new GeneratedMessageLite.DefaultInstanceBasedParser<k3_2>(DEFAULT_INSTANCE);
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

    public static b_2 newBuilder() {
        return (b_2) DEFAULT_INSTANCE.createBuilder();
    }

    static {
        DEFAULT_INSTANCE = new k3_2();
        GeneratedMessageLite.registerDefaultInstance(k3_2.class, DEFAULT_INSTANCE);
    }

    public static final class b_2 extends GeneratedMessageLite.Builder<k3_2, b_2> implements l3_2 {
        private b_2() {
            super(DEFAULT_INSTANCE);
        }
    }
}
