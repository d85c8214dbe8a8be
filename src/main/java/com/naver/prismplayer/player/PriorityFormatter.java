/*
 * Turns an integer player priority into a readable label, which FocusLossTracker.toString uses.
 */
package com.naver.prismplayer.player;

import org.jetbrains.annotations.NotNull;

public final class PriorityFormatter {

    @NotNull
    public static final String toPriorityString(int priority) {
        String priorityString;

        // Integer.MIN_VALUE is the top priority, Integer.MAX_VALUE means empty, and 2147482647 is
        // the lowest named priority.
        switch (priority) {
            case Integer.MIN_VALUE:
                priorityString = "MAX_PRIORITY";
                break;

            // Integer.MAX_VALUE - 1000
            case 2147482647:
                priorityString = "MIN_PRIORITY";
                break;

            default:
                // Values above the minimum get their distance from it appended, so 2147482650
                // gives MIN_PRIORITY[3]. Integer.MAX_VALUE never reaches this branch because its
                // own case matches first.
                if (priority > 2147482647) {
                    priorityString = "MIN_PRIORITY[" + (priority - 2147482647) + "]";
                } else {
                    // Any other value uses its registered name from PriorityNames, or the plain
                    // number if none is registered.
                    String namedPriority = PriorityNames.getPriorityNames().get(priority);
                    priorityString = namedPriority != null ? namedPriority : String.valueOf(priority);
                }
                break;

            case Integer.MAX_VALUE:
                priorityString = "EMPTY";
                break;
        }
        return priorityString;
    }
}
