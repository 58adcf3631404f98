package app.ui.dialog;

import telephony.CallStateDispatcher;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.obvevia.callrecord.service.AnyCallListenerService;
import com.obvevia.callrecord.ui.CommonRecordActivity;

import util.Logger;

/**
 * Mode 0 opens CommonRecordActivity; any other mode starts call-state listening and then opens the
 * dialer.
 */
public final class RecordButtonListener implements View.OnClickListener {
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
                if (Build.VERSION.SDK_INT >= 26) {
                    // On API 26 and up, the dialer opens only when AnyCallListenerService has an
                    // instance; otherwise a prompt is shown and nothing else happens.
                    if (AnyCallListenerService.getInstance() == null) {
                        Logger.warn("RecordFragment", "\u65e0\u969c\u788d\u672a\u5f00\u542f");
                        new AlertDialog.Builder(fragment.getContext()).setTitle(2131689516).setMessage(2131689514)
                                .setCancelable(true).setPositiveButton(2131689515, new OpenHelpListener(fragment))
                                .setNegativeButton(2131689513, new CancelDialogListener(fragment)).create().show();
                        return;
                    }
                    Logger.debug("RecordFragment", "\u65e0\u969c\u788d\u5df2\u5f00\u542f");
                    // 32: listen for call state changes
                    ((TelephonyManager) CallStateDispatcher.getInstance(fragment.getContext()).context.getSystemService("phone"))
                            .listen(CallStateDispatcher.phoneStateListener, 32);
                    // A bare "tel:" opens the dialer with no number filled in.
                    intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"));
                } else {
                    ((TelephonyManager) CallStateDispatcher.getInstance(fragment.getContext()).context.getSystemService("phone"))
                            .listen(CallStateDispatcher.phoneStateListener, 32);
                    // Below API 26 there is no service check.
                    intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"));
                }
                // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK; setFlags replaces any flags already
                // set.
                intent.setFlags(268435456);
                fragment.startActivity(intent);
                return;
        }
    }
}
