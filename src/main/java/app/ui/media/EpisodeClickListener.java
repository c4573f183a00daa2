/*
 * Turns a tap on a resume card into a call on one of two callbacks held by an EpisodeListAdapter.
 * The kind value picks the callback: 0 calls onItemClick, and any other value calls the function
 * kept in the adapter's payload. Both receive the captured ResumeItem.
 */
package app.ui.media;

import android.view.View;

import app.catalog.ResumeItem;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class EpisodeClickListener implements View.OnClickListener {
    public final int kind;
    public final EpisodeListAdapter adapter;
    public final ResumeItem item;

    public EpisodeClickListener(EpisodeListAdapter adapter, ResumeItem item, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                EpisodeListAdapter adapter = this.adapter;
                ResumeItem resume = this.item;
                Intrinsics.checkNotNullParameter(adapter, "this$0");
                Intrinsics.checkNotNullParameter(resume, "$item");
                adapter.onItemClick.invoke(resume);
                return;
            // The cast needs payload to hold a function. That is true when the adapter was built
            // for resume cards; in episode mode payload holds the current episode id.
            default:
                EpisodeListAdapter adapter2 = this.adapter;
                ResumeItem resume2 = this.item;
                Intrinsics.checkNotNullParameter(adapter2, "this$0");
                Intrinsics.checkNotNullParameter(resume2, "$item");
                ((Function1) adapter2.payload).invoke(resume2);
        }
    }
}
