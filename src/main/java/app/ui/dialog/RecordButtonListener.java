/*
 * Handles the record button for a fixed mode. Mode 0 opens the in-app recording screen. Any other
 * mode registers call-state listening and opens the dialer. On Android O and newer, the dialer
 * path first requires the accessibility service instance to exist; if it does not, a dialog is
 * shown instead.
 */
package app.ui.dialog;

import telephony.CallStateDispatcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.obvevia.callrecord.R;
import com.obvevia.callrecord.service.AnyCallListenerService;
import com.obvevia.callrecord.ui.CommonRecordActivity;

import util.Logger;

public final class RecordButtonListener implements View.OnClickListener {
    /**
     * Zero selects the in-app recording screen; every other value takes the dialer path.
     */
    public final int mode;
    public final RecordFragment fragment;

    public RecordButtonListener(RecordFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                fragment.startActivity(new Intent(fragment.getActivity(), CommonRecordActivity.class));
                return;
            default:
                Intent intent;
                // Both branches register the same listener and build the same intent; only Android
                // O and above checks the service first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A null instance skips listening and dialing; the dialog's buttons hand off
                    // to OpenHelpListener or CancelDialogListener.
                    if (AnyCallListenerService.getInstance() == null) {
                        Logger.warn("RecordFragment", "\u65e0\u969c\u788d\u672a\u5f00\u542f");
                        new AlertDialog.Builder(fragment.getContext()).setTitle(R.string.mode).setMessage(R.string.accessibility)
                                .setCancelable(true).setPositiveButton(R.string.mode_ok, new OpenHelpListener(fragment))
                                .setNegativeButton(R.string.no, new CancelDialogListener(fragment)).create().show();
                        return;
                    }
                    // The shared phoneStateListener is registered before the dialer opens, so
                    // call-state changes during the dialed call reach it.
                    Logger.debug("RecordFragment", "\u65e0\u969c\u788d\u5df2\u5f00\u542f");
                    ((TelephonyManager) CallStateDispatcher.getInstance(fragment.getContext()).context.getSystemService(Context.TELEPHONY_SERVICE))
                            .listen(CallStateDispatcher.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                    // A bare "tel:" URI opens the dialer with no number filled in.
                    intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"));
                } else {
                    ((TelephonyManager) CallStateDispatcher.getInstance(fragment.getContext()).context.getSystemService(Context.TELEPHONY_SERVICE))
                            .listen(CallStateDispatcher.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                    intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"));
                }
                // setFlags replaces any flags already set.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The new-task flag lets the dialer start in its own task.
                fragment.startActivity(intent);
                return;
        }
    }
}
