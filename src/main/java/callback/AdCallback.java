/*
 * Declares an empty interface with no methods, so it only marks types.
 */
package callback;

public interface AdCallback {
}
