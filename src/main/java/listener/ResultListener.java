/*
 * Marker interface with no methods, useful only as a type.
 */
package listener;

public interface ResultListener {
}
