/*
 * Builds a modal privacy dialog whose text embeds two HTML links, and wires its decline and agree
 * buttons to listeners that read back the stored callback.
 */
package app.privacy;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.obvevia.callrecord.R;

public class PrivacyDialog extends Dialog {
    public PrivacyCallback callback;

    public PrivacyDialog(Context context, PrivacyCallback callback) {
        super(context);
        this.callback = callback;
        setCanceledOnTouchOutside(false);
        // With outside touches and the back key both blocked, only the two buttons can end the
        // dialog.
        setCancelable(false);
        setContentView(R.layout.dialog_privacy);
        TextView tvContent = findViewById(R.id.tv_content);
        // The string resource must hold two format slots, filled in order with the two anchors;
        // Html.fromHtml turns them into link spans.
        tvContent.setText(Html.fromHtml(String.format(getContext().getString(R.string.app_dialog_privacy_content), "<a href=\"http://docs.example/appsversion/callrecord_yhxy.html\"><strong>《用户协议》</strong></a>", "<a href=\"http://docs.example/appsversion/callrecord_yszc.html\"><strong>《隐私政策》</strong></a>")));
        // Without LinkMovementMethod the link spans are drawn but do not respond to taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        TextView tvDecline = findViewById(R.id.tv_decline);
        TextView tvAgree = findViewById(R.id.tv_agree);
        tvDecline.setOnClickListener(new DeclineClickListener(this));
        tvAgree.setOnClickListener(new AgreeClickListener(this));
    }

    /**
     * Has no methods; AgreeClickListener casts it to a concrete type.
     */
    public interface PrivacyCallback {

    }


}
