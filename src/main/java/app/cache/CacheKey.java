/*
 * Pairs a key object with a CacheReference so the pair can be used as a hash key. Two keys match
 * only when they hold the very same key object and equal references, and the hash adds the key's
 * hash to the reference signature's hash.
 */
package app.cache;

public final class CacheKey {
    public final Object key;
    public final CacheReference reference;
    public volatile boolean valid;

    public CacheKey(Object object, CacheReference reference) {
        this.key = object;
        this.reference = reference;
        this.valid = true;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof CacheKey) {
            CacheKey cacheKey = (CacheKey) object;
            // The key is compared by identity, not equals(), so two distinct but equal key objects
            // give different cache keys.
            return (this.key == cacheKey.key && this.reference.equals(cacheKey.reference));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.key.hashCode() + this.reference.signature.hashCode();
    }
}
