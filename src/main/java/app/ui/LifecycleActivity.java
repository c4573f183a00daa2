package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.J_2;
import androidx.lifecycle.u_2;
import androidx.lifecycle.w_2;

import app.lifecycle.ReportHelper;
import androidx.core.view.KeyEventDispatcher;

public abstract class LifecycleActivity extends Activity implements u_2, M.n_2 {
    public w_2 savedStateController;

    /**
     * Calls the platform dispatch directly, skipping this class's override.
     */
    @Override
    public final boolean c(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View decorView = getWindow().getDecorView();
        // A true result from d_2.J consumes the event, and the later handler never sees it.
        if (decorView != null && KeyEventDispatcher.dispatchBeforeHierarchy(decorView, event)) {
            return true;
        }
        return KeyEventDispatcher.dispatchKeyEvent(this, decorView, this, event);
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
        View decorView = getWindow().getDecorView();
        if (decorView != null && KeyEventDispatcher.dispatchBeforeHierarchy(decorView, event)) {
            return true;
        }
        return super.dispatchKeyShortcutEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads a static field of J_2; the value itself is unused.
        int ignored = J_2.b;
        ReportHelper.attach(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // savedStateController must be assigned before state is saved, or this throws
        // NullPointerException.
        w_2 savedStateController = this.savedStateController;
        savedStateController.d("markState");
        savedStateController.g();
        // The controller steps run before the superclass writes the bundle.
        super.onSaveInstanceState(outState);
    }

}
