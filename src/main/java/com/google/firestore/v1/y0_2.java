package com.google.firestore.v1;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class y0_2 extends GeneratedMessageLite<y0_2, y0_2.b_2> implements z0_2 {

	private static final y0_2 DEFAULT_INSTANCE;
	public static final int COLLECTION_IDS_FIELD_NUMBER = 1;
	public static final int NEXT_PAGE_TOKEN_FIELD_NUMBER = 2;
	private static volatile Parser<y0_2> PARSER;
	private Internal.ProtobufList<String> collectionIds_ = emptyProtobufList();
	private String nextPageToken_ = "";

	private y0_2() {
	}

	private void Ee(final Iterable<String> values) {
		this.Yi();
		AbstractMessageLite.addAll(values, this.collectionIds_);
	}

	private void Kg(final String value) {
		value.getClass();
		this.Yi();
		this.collectionIds_.add(value);
	}

	private void Pg(final ByteString value) {
		AbstractMessageLite.checkByteStringIsUtf8(value);
		this.Yi();
		this.collectionIds_.add(value.toStringUtf8());
	}

	private void Xk(final int index, final String value) {
		value.getClass();
		this.Yi();
		this.collectionIds_.set(index, value);
	}

	// Copies the list before the first change when it is not modifiable.
	private void Yi() {
		Internal.ProtobufList<String> collectionIds_ = this.collectionIds_;
		if (!collectionIds_.isModifiable()) {
			this.collectionIds_ = GeneratedMessageLite.mutableCopy(collectionIds_);
		}
	}

	private void Yk(final String value) {
		value.getClass();
		this.nextPageToken_ = value;
	}

	private void Zk(final ByteString value) {
		AbstractMessageLite.checkByteStringIsUtf8(value);
		this.nextPageToken_ = value.toStringUtf8();
	}

	@Override
	protected final Object dynamicMethod(final GeneratedMessageLite.MethodToInvoke method, final Object arg0, final Object arg1) {
		switch(method) {
		case NEW_MUTABLE_INSTANCE: 
			return new y0_2();
		case NEW_BUILDER: 
			return new b_2();
		case BUILD_MESSAGE_INFO: 
			// Field names and encoded field layout for the runtime schema.
			Object[] objects = new Object[] {"collectionIds_", "nextPageToken_"};
			return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0001\u0000\u0001\u021a\u0002\u0208", objects);
		case GET_DEFAULT_INSTANCE: 
			return DEFAULT_INSTANCE;
		case GET_PARSER: 
			Parser<y0_2> parser = PARSER;
			if (parser == null) {
				synchronized(y0_2.class) {
					parser = PARSER;
					if (parser == null) {
						parser = new GeneratedMessageLite.DefaultInstanceBasedParser<y0_2>(DEFAULT_INSTANCE);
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

	public static y0_2 Ik() {
		return DEFAULT_INSTANCE;
	}

	public static b_2 Jk() {
		return (b_2)DEFAULT_INSTANCE.createBuilder();
	}

	public static b_2 Kk(final y0_2 prototype) {
		return (b_2)DEFAULT_INSTANCE.createBuilder(prototype);
	}

	public static y0_2 Lk(final InputStream input) throws IOException {
		return parseDelimitedFrom(DEFAULT_INSTANCE, input);
	}

	public static y0_2 Mk(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
		return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
	}

	public static y0_2 Nk(final ByteString data) throws InvalidProtocolBufferException {
		return parseFrom(DEFAULT_INSTANCE, data);
	}

	public static y0_2 Ok(final ByteString data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
	}

	public static y0_2 Pk(final CodedInputStream input) throws IOException {
		return parseFrom(DEFAULT_INSTANCE, input);
	}

	public static y0_2 Qk(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
		return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
	}

	public static y0_2 Rk(final InputStream input) throws IOException {
		return parseFrom(DEFAULT_INSTANCE, input);
	}

	public static y0_2 Sk(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
		return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
	}

	public static y0_2 Tk(final ByteBuffer data) throws InvalidProtocolBufferException {
		return parseFrom(DEFAULT_INSTANCE, data);
	}

	public static y0_2 Uk(final ByteBuffer data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
	}

	public static y0_2 Vk(final byte[] data) throws InvalidProtocolBufferException {
		return parseFrom(DEFAULT_INSTANCE, data);
	}

	public static y0_2 Wk(final byte[] data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
	}

	private void eh() {
		this.collectionIds_ = emptyProtobufList();
	}

	private void Vi() {
		this.nextPageToken_ = Ik().m1();
	}

	public static Parser<y0_2> parser() {
		return DEFAULT_INSTANCE.getParserForType();
	}

	@Override
	public String Eb(final int index) {
		return this.collectionIds_.get(index);
	}

	@Override
	public ByteString g7(final int index) {
		return ByteString.copyFromUtf8(this.collectionIds_.get(index));
	}

	@Override
	public int Ug() {
		return this.collectionIds_.size();
	}

	@Override
	public List<String> yg() {
		return this.collectionIds_;
	}

	@Override
	public String m1() {
		return this.nextPageToken_;
	}

	@Override
	public ByteString e1() {
		return ByteString.copyFromUtf8(this.nextPageToken_);
	}

	static {
		DEFAULT_INSTANCE = new y0_2();
		GeneratedMessageLite.registerDefaultInstance(y0_2.class, DEFAULT_INSTANCE);
	}

	public static final class b_2 extends GeneratedMessageLite.Builder<y0_2, b_2> implements z0_2 {

		@Override
		public String Eb(final int index) {
			return this.instance.Eb(index);
		}

		@Override
		public ByteString g7(final int index) {
			return this.instance.g7(index);
		}

		@Override
		public int Ug() {
			return this.instance.Ug();
		}

		@Override
		public List<String> yg() {
			return Collections.unmodifiableList(((y0_2)this.instance).yg());
		}

		@Override
		public String m1() {
			return this.instance.m1();
		}

		@Override
		public ByteString e1() {
			return this.instance.e1();
		}

		private b_2() {
			super(DEFAULT_INSTANCE);
		}

		public b_2 Mk(final Iterable<String> values) {
			this.copyOnWrite();
			((y0_2)this.instance).Ee(values);
			return this;
		}

		public b_2 Nk(final String value) {
			this.copyOnWrite();
			((y0_2)this.instance).Kg(value);
			return this;
		}

		public b_2 Ok(final ByteString value) {
			this.copyOnWrite();
			((y0_2)this.instance).Pg(value);
			return this;
		}

		public b_2 Pk() {
			this.copyOnWrite();
			((y0_2)this.instance).eh();
			return this;
		}

		public b_2 Qk() {
			this.copyOnWrite();
			((y0_2)this.instance).Vi();
			return this;
		}

		public b_2 Rk(final int index, final String value) {
			this.copyOnWrite();
			((y0_2)this.instance).Xk(index, value);
			return this;
		}

		public b_2 Sk(final String value) {
			this.copyOnWrite();
			((y0_2)this.instance).Yk(value);
			return this;
		}

		public b_2 Tk(final ByteString value) {
			this.copyOnWrite();
			((y0_2)this.instance).Zk(value);
			return this;
		}
	}
}
