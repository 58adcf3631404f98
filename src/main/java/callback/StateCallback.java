package callback;

/**
 * Recorder state changes: 1 idle, 2 recording, 3 pause, 4 stop, 5 finish.
 */
public interface StateCallback {
    void onStateChanged(int state);
}
