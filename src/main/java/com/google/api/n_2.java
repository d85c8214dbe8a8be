/*
 * Because the message and its builder share this interface, one reader of p_2 rules works on
 * either.
 */
package com.google.api;

import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

/**
 * What {@link m_2} and its builder read: its list of rules.
 */
public interface n_2 extends MessageLiteOrBuilder {
    p_2 getRules(int i);

    int getRulesCount();

    List<p_2> getRulesList();
}
