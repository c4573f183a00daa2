/*
 * Forwards a tap on a stream card to the adapter's onItemClick, passing the stream captured at
 * bind time. Both kind values make the same call, so the card body and its play button behave
 * alike; kind only tells which view the listener was attached to.
 */
package app.ui.media;

import android.view.View;

import app.catalog.CatalogStreamOption;
import kotlin.jvm.internal.Intrinsics;

public final class StreamClickListener implements View.OnClickListener {
    public final int kind;
    public final MovieStreamAdapter adapter;
    public final CatalogStreamOption stream;

    public StreamClickListener(MovieStreamAdapter adapter, CatalogStreamOption stream, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.stream = stream;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                MovieStreamAdapter adapter = this.adapter;
                CatalogStreamOption stream = this.stream;
                // Throws if the adapter or stream is null, before the callback runs.
                Intrinsics.checkNotNullParameter(adapter, "this$0");
                Intrinsics.checkNotNullParameter(stream, "$stream");
                adapter.onItemClick.invoke(stream);
                return;
            default:
                MovieStreamAdapter adapter2 = this.adapter;
                CatalogStreamOption stream2 = this.stream;
                Intrinsics.checkNotNullParameter(adapter2, "this$0");
                Intrinsics.checkNotNullParameter(stream2, "$stream");
                adapter2.onItemClick.invoke(stream2);
        }
    }
}
