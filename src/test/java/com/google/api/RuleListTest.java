/*
 * Checks that repeated rules survive a round trip through protobuf bytes. An m_2 holding two empty
 * rules, one added as a builder and one as a built message, is compared against its exact encoding
 * and parsed back into two rules. An m3_2 is then round-tripped through a ByteString and must
 * equal the original.
 */
package com.google.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RuleListTest {

    @Test
    public void ruleListsComeBackFromTheirBytesWithEveryRule() throws Exception {
        m_2 primary = m_2.newBuilder().addRules(p_2.newBuilder()).addRules(p_2.newBuilder().build()).build();
        byte[] bytes = primary.toByteArray();
        // Field 1, length-delimited, empty, once a rule.
        assertArrayEquals(new byte[] {0x0a, 0x00, 0x0a, 0x00}, bytes);
        assertEquals(2, m_2.parseFrom(bytes).getRulesCount());

        m3_2 secondary = m3_2.newBuilder().addRules(k3_2.newBuilder()).build();
        m3_2 parsed = m3_2.parseFrom(secondary.toByteString());
        assertEquals(1, parsed.getRulesCount());
        assertEquals(secondary, parsed);
    }
}
