package app.remote.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.remote.adapter.DeckViewHolder;
import app.remote.adapter.IconRowViewHolder;
import app.remote.adapter.PanelAdapter;
import com.selmelin.remote.MainActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * Touch listener with three behaviours that share two untyped slots, owner and command, which are
 * cast according to kind. Kind 0 sends a key to the TV when the view is pressed, and lastFrame on
 * the activity debounces presses across all kind-0 listeners of that activity. The other kinds
 * report a press to the adapter's onItemLongPress and always return false, so the view's own
 * handling still receives every event.
 */
public final class TouchListener implements View.OnTouchListener {

    // kind     : Int   — 0 = send a key on press, 1 = report an IconRowViewHolder press, otherwise = report a DeckViewHolder press
    // owner    : MainActivity | PanelAdapter
    // command  : String (key to send) | IconRowViewHolder | DeckViewHolder

    public final int kind;
    public final Object owner;
    public final Object command;

    /**
     * The caller must pair kind with matching types: a MainActivity and a String for 0, a
     * PanelAdapter with an IconRowViewHolder for 1, or a PanelAdapter with a DeckViewHolder
     * otherwise. A mismatch throws a ClassCastException on the first touch.
     */
    public TouchListener(int i, Object obj, Object obj2) {
        this.kind = i;
        this.owner = obj;
        this.command = obj2;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean z;
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.owner;
                String str = (String) this.command;
                int i = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Intrinsics.checkNotNullParameter(str, "$action");
                // Masked action 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL.
                int actionMasked = motionEvent.getActionMasked();
                if (actionMasked == 0) {
                    // uptimeMillis is monotonic, so changes to the wall clock cannot open or close
                    // the debounce window.
                    long jUptimeMillis = SystemClock.uptimeMillis();
                    // Ignore presses that come within 150 ms of the previous one
                    if (jUptimeMillis - mainActivity.lastFrame < 150) {
                        // A rejected press still consumes the event but sends nothing and leaves
                        // lastFrame unchanged. Example: previous press at 1000 ms and now 1100 ms
                        // gives 100, which is rejected; a press at 1200 ms gives 200 and is
                        // accepted.
                        return true;
                    }
                    mainActivity.lastFrame = jUptimeMillis;
                    view.setPressed(true);
                    // The key is sent on press rather than release, with 0L as the second
                    // argument.
                    MainActivity.sendKey$default(mainActivity, str, 0L, 6);
                    z = true;
                } else if (actionMasked == 1 || actionMasked == 3) {
                    // Release and cancel both clear the pressed state. Other actions, such as
                    // moves, return false.
                    view.setPressed(false);
                    z = true;
                } else {
                    z = false;
                }
                return z;
            case 1:
                PanelAdapter panelAdapter = (PanelAdapter) this.owner;
                IconRowViewHolder iconRowViewHolder = (IconRowViewHolder) this.command;
                Intrinsics.checkNotNullParameter(panelAdapter, "this$0");
                Intrinsics.checkNotNullParameter(iconRowViewHolder, "$holder");
                // Only ACTION_DOWN notifies the adapter. False is returned for every action, so
                // click and long-click handling on the view still run.
                if (motionEvent.getActionMasked() == 0) {
                    panelAdapter.onItemLongPress.invoke(iconRowViewHolder);
                    return false;
                }
                return false;
            default:
                PanelAdapter panelAdapter2 = (PanelAdapter) this.owner;
                DeckViewHolder deckViewHolder = (DeckViewHolder) this.command;
                Intrinsics.checkNotNullParameter(panelAdapter2, "this$0");
                Intrinsics.checkNotNullParameter(deckViewHolder, "$holder");
                if (motionEvent.getActionMasked() == 0) {
                    panelAdapter2.onItemLongPress.invoke(deckViewHolder);
                    return false;
                }
                return false;
        }
    }
}
