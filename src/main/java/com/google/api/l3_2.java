package com.google.api;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * What {@link k3_2} and its builder read.
 */
public interface l3_2 extends MessageLiteOrBuilder {}
