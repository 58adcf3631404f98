/*
 * Runnable posted by saveRecord that hands the saved file path to the owner's listener, and does
 * nothing without a listener.
 */
package app.recorder;

public class SaveSuccessTask implements Runnable {
    public final Recorder owner;
    public final String   path;

    public SaveSuccessTask(final Recorder owner, final String path) {
        this.owner = owner;
        this.path  = path;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onEvent((path));
        }
    }
}
