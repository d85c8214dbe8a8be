/*
 * Holds one integer view id in a nested class. Neither class can be instantiated.
 */
package app.resources;

public final class ResourceIds {
    private ResourceIds() {
    }

    public static final class LayoutIds {
        public static final int viewId = 0x7f0a0496;

        private LayoutIds() {
        }
    }
}
