/*
 * Click listener that shares a summary of blocked tracking: it plays click feedback, builds a
 * message from the count view's current text and opens the system share chooser.
 */
package app.remote.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selmelin.remote.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class ShareAuditClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final boolean continuous;
    public final TextView countView;

    public ShareAuditClickListener(MainActivity activity, boolean continuous, TextView textView) {
        this.activity = activity;
        this.continuous = continuous;
        this.countView = textView;
    }

    @Override
    public final void onClick(View view) {
        MainActivity tmp = this.activity;
        Intrinsics.checkNotNullParameter(tmp, "this$0");
        MainActivity.performClickFeedback(tmp);
        boolean cont = this.continuous;
        TextView tv = this.countView;
        // The count is read at click time; continuous selects the wording for monitoring while
        // watching, and otherwise the standby wording is used.
        String shareText = !cont ? "\ud83c\udf19 My Smart TV Standby Audit:\nBlocked " + tv.getText() + " background tracking attempts while I was sleeping!\nProtected by SelmeLin TV." : "\ud83d\udc41\ufe0f My Smart TV Continuous Radar Audit:\nMonitored and guarded " + tv.getText() + " blocked domain queries while watching TV!\nProtected by SelmeLin TV.";
        // A plain-text SEND intent is wrapped in a chooser whose title also follows continuous, so
        // the user picks the target app.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        intent.setType("text/plain");
        Intent chooser = Intent.createChooser(intent, cont ? "Share Continuous Radar Audit" : "Share Standby Audit");
        tmp.startActivity(chooser);
    }
}
