/*
 * Runnable that carries out one of four deferred UI changes on MainActivity, selected by mode.
 * Each view branch reads a late-initialised view field from the activity. If that field was never
 * assigned, an exception naming the property is thrown, so the task may only run after the
 * activity's views are bound. The default branch touches no view fields and only shows a toast and
 * returns to pairing.
 */
package app.remote.ui;

import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Toast;

import com.selmelin.remote.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class MainUiTask implements Runnable {

    // activity : MainActivity
    // mode     : Int  — 0 = hide touchpad feedback, 1 = hide upcoming features and show main content,
    //                   2 = scale the touchpad back to full size, otherwise = report unlink and go to pairing

    public final int mode;
    public final MainActivity activity;

    public MainUiTask(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                int i = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                // Mode 0 hides the touchpad feedback overlay; visibility 8 is GONE.
                View view = this.activity.viewTouchpadFeedback;
                if (view != null) {
                    view.setVisibility(8);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("viewTouchpadFeedback");
                    throw null;
                }
                break;
            case 1:
                int i2 = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                // Mode 1 hides the upcoming-features container and then resets its alpha to 1.0,
                // so it is fully opaque the next time it is made visible.
                View view2 = this.activity.layoutUpcomingFeaturesContainer;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("layoutUpcomingFeaturesContainer");
                    throw null;
                }
                view2.setVisibility(8);
                View view3 = this.activity.layoutUpcomingFeaturesContainer;
                if (view3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("layoutUpcomingFeaturesContainer");
                    throw null;
                }
                view3.setAlpha(1.0f);
                View view4 = this.activity.scrollMainContent;
                if (view4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scrollMainContent");
                    throw null;
                }
                // Visibility 0 is VISIBLE, so the main content is shown after the features
                // container is hidden.
                view4.setVisibility(0);
                break;
            case 2:
                int i3 = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                View view5 = this.activity.layoutTouchpad;
                if (view5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("layoutTouchpad");
                    throw null;
                }
                // Mode 2 scales the touchpad back to 1.0 over 140 ms. The overshoot interpolator
                // with tension 1.3 briefly goes past full size before it settles.
                view5.animate().scaleX(1.0f).scaleY(1.0f).setDuration(140L).setInterpolator(new OvershootInterpolator(1.3f)).start();
                break;
            default:
                // Any mode other than 0, 1 or 2 shows a long toast and then calls goToPairing.
                MainActivity mainActivity = this.activity;
                Toast.makeText(mainActivity, "Device unlinked from TV. Please re-pair.", 1).show();
                int i4 = MainActivity.defaultMode;
                mainActivity.goToPairing();
                break;
        }
    }
}
