package com.google.firestore.v1;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

/**
 * The document of the request {@link y_2} reads; the files that name it use none of its fields.
 */
public final class d0_2 extends GeneratedMessageLite<d0_2, d0_2.b_2> {
	private static final d0_2 DEFAULT_INSTANCE;
	private static volatile Parser<d0_2> PARSER;

	private d0_2() {
	}

	@Override
	protected final Object dynamicMethod(final GeneratedMessageLite.MethodToInvoke method, final Object arg0, final Object arg1) {
		switch(method) {
		case NEW_MUTABLE_INSTANCE:
			return new d0_2();
		case NEW_BUILDER:
			return new b_2();
		case BUILD_MESSAGE_INFO:
			// No fields: whatever a parse meets is kept as unknown fields and written back.
			return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
		case GET_DEFAULT_INSTANCE:
			return DEFAULT_INSTANCE;
		case GET_PARSER:
			Parser<d0_2> parser = PARSER;
			if (parser == null) {
				synchronized(d0_2.class) {
					parser = PARSER;
					if (parser == null) {
						parser = new GeneratedMessageLite.DefaultInstanceBasedParser<d0_2>(DEFAULT_INSTANCE);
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
		DEFAULT_INSTANCE = new d0_2();
		GeneratedMessageLite.registerDefaultInstance(d0_2.class, DEFAULT_INSTANCE);
	}

	public static final class b_2 extends GeneratedMessageLite.Builder<d0_2, b_2> {
		private b_2() {
			super(DEFAULT_INSTANCE);
		}
	}
}
