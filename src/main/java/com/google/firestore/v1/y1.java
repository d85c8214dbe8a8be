/*
 * Read accessors a lite protobuf message or builder exposes: an indexed x1.b_2 list, its count,
 * and more.
 */
package com.google.firestore.v1;

import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface y1 extends MessageLiteOrBuilder {
	int O4();

	x1.b_2 ji(final int index);

	List<x1.b_2> X4();

	z1 d0();

	boolean b0();

	x1.e_2 Z();
}
