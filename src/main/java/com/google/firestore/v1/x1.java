package com.google.firestore.v1;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

/**
 * The message that {@link y1} reads, with the entry {@link b_2} of its list and its kind
 * {@link e_2}; the files that name them use none of their fields.
 */
public final class x1 extends GeneratedMessageLite<x1, x1.c_2> {
	private static final x1 DEFAULT_INSTANCE;
	private static volatile Parser<x1> PARSER;

	private x1() {
	}

	@Override
	protected final Object dynamicMethod(final GeneratedMessageLite.MethodToInvoke method, final Object arg0, final Object arg1) {
		switch(method) {
		case NEW_MUTABLE_INSTANCE:
			return new x1();
		case NEW_BUILDER:
			return new c_2();
		case BUILD_MESSAGE_INFO:
			// No fields: whatever a parse meets is kept as unknown fields and written back.
			return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
		case GET_DEFAULT_INSTANCE:
			return DEFAULT_INSTANCE;
		case GET_PARSER:
			Parser<x1> parser = PARSER;
			if (parser == null) {
				synchronized(x1.class) {
					parser = PARSER;
					if (parser == null) {
						parser = new GeneratedMessageLite.DefaultInstanceBasedParser<x1>(DEFAULT_INSTANCE);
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
		DEFAULT_INSTANCE = new x1();
		GeneratedMessageLite.registerDefaultInstance(x1.class, DEFAULT_INSTANCE);
	}

	public static final class c_2 extends GeneratedMessageLite.Builder<x1, c_2> {
		private c_2() {
			super(DEFAULT_INSTANCE);
		}
	}

	/**
	 * An entry of the list {@link y1} reads.
	 */
	public static final class b_2 extends GeneratedMessageLite<b_2, b_2.a_2> {
		private static final b_2 DEFAULT_INSTANCE;
		private static volatile Parser<b_2> PARSER;

		private b_2() {
		}

		@Override
		protected final Object dynamicMethod(final GeneratedMessageLite.MethodToInvoke method, final Object arg0, final Object arg1) {
			switch(method) {
			case NEW_MUTABLE_INSTANCE:
				return new b_2();
			case NEW_BUILDER:
				return new a_2();
			case BUILD_MESSAGE_INFO:
				// No fields: whatever a parse meets is kept as unknown fields and written back.
				return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
			case GET_DEFAULT_INSTANCE:
				return DEFAULT_INSTANCE;
			case GET_PARSER:
				Parser<b_2> parser = PARSER;
				if (parser == null) {
					synchronized(b_2.class) {
						parser = PARSER;
						if (parser == null) {
							parser = new GeneratedMessageLite.DefaultInstanceBasedParser<b_2>(DEFAULT_INSTANCE);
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
			DEFAULT_INSTANCE = new b_2();
			GeneratedMessageLite.registerDefaultInstance(b_2.class, DEFAULT_INSTANCE);
		}

		public static final class a_2 extends GeneratedMessageLite.Builder<b_2, a_2> {
			private a_2() {
				super(DEFAULT_INSTANCE);
			}
		}
	}

	/** The kind {@link y1} reads; no file names a value. */
	public enum e_2 {
	}
}
