package com.google.firestore.v1;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

/**
 * The query that {@link y1} holds; the files that name it use none of its fields.
 */
public final class z1 extends GeneratedMessageLite<z1, z1.b_2> {
	private static final z1 DEFAULT_INSTANCE;
	private static volatile Parser<z1> PARSER;

	private z1() {
	}

	@Override
	protected final Object dynamicMethod(final GeneratedMessageLite.MethodToInvoke method, final Object arg0, final Object arg1) {
		switch(method) {
		case NEW_MUTABLE_INSTANCE:
			return new z1();
		case NEW_BUILDER:
			return new b_2();
		case BUILD_MESSAGE_INFO:
			// No fields: whatever a parse meets is kept as unknown fields and written back.
			return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
		case GET_DEFAULT_INSTANCE:
			return DEFAULT_INSTANCE;
		case GET_PARSER:
			Parser<z1> parser = PARSER;
			if (parser == null) {
				synchronized(z1.class) {
					parser = PARSER;
					if (parser == null) {
						parser = new GeneratedMessageLite.DefaultInstanceBasedParser<z1>(DEFAULT_INSTANCE);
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

	static {
		DEFAULT_INSTANCE = new z1();
		GeneratedMessageLite.registerDefaultInstance(z1.class, DEFAULT_INSTANCE);
	}

	public static final class b_2 extends GeneratedMessageLite.Builder<z1, b_2> {
		private b_2() {
			super(DEFAULT_INSTANCE);
		}
	}
}
