package com.google.api;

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

public final class m3_2 extends GeneratedMessageLite<m3_2, m3_2.b_2>
        implements n3_2 {
    private static final m3_2 DEFAULT_INSTANCE;
    public static final int RULES_FIELD_NUMBER = 1;
    private static volatile Parser<m3_2> PARSER;
    private Internal.ProtobufList<k3_2> rules_ = GeneratedMessageLite.emptyProtobufList();

    public static final class b_2 extends GeneratedMessageLite.Builder<m3_2, b_2>
            implements n3_2 {
        @Override // com.google.api.n3_2
        public k3_2 getRules(int i) {
            return ((m3_2) this.instance).getRules(i);
        }

        @Override // com.google.api.n3_2
        public int getRulesCount() {
            return ((m3_2) this.instance).getRulesCount();
        }

        @Override // com.google.api.n3_2
        public List<k3_2> getRulesList() {
            return Collections.unmodifiableList(((m3_2) this.instance).getRulesList());
        }

        public b_2 addAllRules(Iterable<? extends k3_2> iterable) {
            copyOnWrite();
            ((m3_2) this.instance).addAllRules(iterable);
            return this;
        }

        public b_2 addRules(int i, k3_2.b_2 secondaryRuleBuilder) {
            copyOnWrite();
            ((m3_2) this.instance).addRules(i, secondaryRuleBuilder.build());
            return this;
        }

        public b_2 addRules(int i, k3_2 secondaryRule) {
            copyOnWrite();
            ((m3_2) this.instance).addRules(i, secondaryRule);
            return this;
        }

        public b_2 addRules(k3_2.b_2 secondaryRuleBuilder) {
            copyOnWrite();
            ((m3_2) this.instance).addRules(secondaryRuleBuilder.build());
            return this;
        }

        public b_2 addRules(k3_2 secondaryRule) {
            copyOnWrite();
            ((m3_2) this.instance).addRules(secondaryRule);
            return this;
        }

        public b_2 clearRules() {
            copyOnWrite();
            ((m3_2) this.instance).clearRules();
            return this;
        }

        public b_2 removeRules(int i) {
            copyOnWrite();
            ((m3_2) this.instance).removeRules(i);
            return this;
        }

        public b_2 setRules(int i, k3_2.b_2 secondaryRuleBuilder) {
            copyOnWrite();
            ((m3_2) this.instance).setRules(i, secondaryRuleBuilder.build());
            return this;
        }

        public b_2 setRules(int i, k3_2 secondaryRule) {
            copyOnWrite();
            ((m3_2) this.instance).setRules(i, secondaryRule);
            return this;
        }

        private b_2() {
            super(m3_2.DEFAULT_INSTANCE);
        }
    }

    static {
        m3_2 DEFAULT_INSTANCE2 = new m3_2();
        DEFAULT_INSTANCE = DEFAULT_INSTANCE2;
        GeneratedMessageLite.registerDefaultInstance(m3_2.class, DEFAULT_INSTANCE2);
    }

    private m3_2() {
    }

    private void addRules(k3_2 secondaryRule) {
        secondaryRule.getClass();
        ensureRulesIsMutable();
        this.rules_.add(secondaryRule);
    }

    // The shared empty list is immutable, so it is copied before the first change.
    private void ensureRulesIsMutable() {
        Internal.ProtobufList<k3_2> rules = this.rules_;
        if (!rules.isModifiable()) {
            this.rules_ = GeneratedMessageLite.mutableCopy(rules);
        }
    }

    private void removeRules(int i) {
        ensureRulesIsMutable();
        this.rules_.remove(i);
    }

    private void setRules(int i, k3_2 secondaryRule) {
        secondaryRule.getClass();
        ensureRulesIsMutable();
        this.rules_.set(i, secondaryRule);
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object obj, Object obj2) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new m3_2();
            case NEW_BUILDER:
                return new b_2();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b", new Object[]{"rules_", k3_2.class});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<m3_2> parser = PARSER;
                if (parser == null) {
                    synchronized (m3_2.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static b_2 newBuilder() {
        return (b_2) DEFAULT_INSTANCE.createBuilder();
    }

    public static b_2 newBuilder(m3_2 secondaryRuleList) {
        return (b_2) DEFAULT_INSTANCE.createBuilder(secondaryRuleList);
    }

    public static m3_2 parseDelimitedFrom(InputStream inputStream) throws IOException {
        return (m3_2) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static m3_2 parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (m3_2) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static m3_2 parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (m3_2) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static m3_2 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (m3_2) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static m3_2 parseFrom(CodedInputStream input) throws IOException {
        return (m3_2) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static m3_2 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (m3_2) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static m3_2 parseFrom(InputStream inputStream) throws IOException {
        return (m3_2) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static m3_2 parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (m3_2) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static m3_2 parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return (m3_2) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static m3_2 parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (m3_2) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
    }

    public static m3_2 parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
        return (m3_2) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
    }

    public static m3_2 parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (m3_2) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistry);
    }

    public static m3_2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<m3_2> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void addAllRules(Iterable<? extends k3_2> iterable) {
        ensureRulesIsMutable();
        AbstractMessageLite.addAll(iterable, this.rules_);
    }

    private void addRules(int i, k3_2 secondaryRule) {
        secondaryRule.getClass();
        ensureRulesIsMutable();
        this.rules_.add(i, secondaryRule);
    }

    private void clearRules() {
        this.rules_ = GeneratedMessageLite.emptyProtobufList();
    }

    @Override // com.google.api.n3_2
    public k3_2 getRules(int i) {
        return this.rules_.get(i);
    }

    @Override // com.google.api.n3_2
    public int getRulesCount() {
        return this.rules_.size();
    }

    @Override // com.google.api.n3_2
    public List<k3_2> getRulesList() {
        return this.rules_;
    }

    public l3_2 getRulesOrBuilder(int i) {
        return this.rules_.get(i);
    }

    public List<? extends l3_2> getRulesOrBuilderList() {
        return this.rules_;
    }
}
