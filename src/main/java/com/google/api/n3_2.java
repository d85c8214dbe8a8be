/*
 * Code typed to this interface reads the rules the same way from a built message or from its
 * builder.
 */
package com.google.api;

import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

/**
 * What {@link m3_2} and its builder read: its list of rules.
 */
public interface n3_2 extends MessageLiteOrBuilder {
    k3_2 getRules(int i);

    int getRulesCount();

    List<k3_2> getRulesList();
}
