package com.google.api;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * What {@link p_2} and its builder read.
 */
public interface q_2 extends MessageLiteOrBuilder {}
