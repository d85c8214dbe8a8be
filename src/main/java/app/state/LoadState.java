/*
 * Three load states. Their ordinal values run from zero to two in the order they are declared.
 */
package app.state;

public enum LoadState {
    GENERATING,
    AVAILABLE,
    NOT_AVAILABLE,
}
