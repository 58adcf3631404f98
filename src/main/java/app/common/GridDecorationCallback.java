/*
 * Declares an empty interface with no methods, so it only marks types.
 */
package app.common;

public interface GridDecorationCallback {
}
