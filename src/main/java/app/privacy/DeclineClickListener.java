/*
 * Exits the app through the shared App instance on a decline tap, but only when the dialog has a
 * callback; otherwise the tap does nothing.
 */
package app.privacy;

import android.view.View;

import com.obvevia.callrecord.App;

public class DeclineClickListener implements View.OnClickListener {
    public final PrivacyDialog dialog;

    @Override
    public void onClick(View v) {
        if (dialog.callback != null) {
            App.instance.exitApp();
        }
    }

    public DeclineClickListener(PrivacyDialog dialog) {
        this.dialog = dialog;
    }
}
