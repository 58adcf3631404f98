/*
 * Holds one public object field, signature, and has no behaviour.
 */
package app.cache;

public class CacheReference {
    public Object signature;
}
