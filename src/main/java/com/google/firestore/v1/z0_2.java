/*
 * Read accessors for a string list and a single string, each also readable as UTF-8 ByteString
 * copies.
 */
package com.google.firestore.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface z0_2 extends MessageLiteOrBuilder {
	String Eb(final int index);

	ByteString g7(final int index);

	int Ug();

	List<String> yg();

	String m1();

	ByteString e1();
}
