package callback;

/**
 * Sound level and raw buffer updates while recording.
 */
public interface DataCallback {
    void onDbUpdate(int db);

    void onBufferUpdate(byte[] buffer);
}
