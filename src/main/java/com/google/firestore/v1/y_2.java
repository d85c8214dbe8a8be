/*
 * Read accessors for a lite message with a parent string, an optional document checked by
 * hasDocument, and other values.
 */
package com.google.firestore.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface y_2 extends MessageLiteOrBuilder {
	ByteString C();

	i0_2 J();

	String L0();

	boolean U();

	ByteString fd();

	d0_2 getDocument();

	String getParent();

	boolean hasDocument();

	String p6();

	ByteString w1();
}
