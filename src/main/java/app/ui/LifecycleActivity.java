/*
 * Provides a base Activity that owns a LifecycleRegistry and routes key events through androidx
 * KeyEventDispatcher. onCreate attaches ReportFragment, and onSaveInstanceState moves the registry
 * to CREATED before the state is saved.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;
import androidx.core.view.KeyEventDispatcher;

public abstract class LifecycleActivity extends Activity implements LifecycleOwner, KeyEventDispatcher.Component {
    public LifecycleRegistry savedStateController;

    @Override
    public final boolean superDispatchKeyEvent(KeyEvent event) {
        // Gives KeyEventDispatcher a direct path to Activity's default dispatch, which keeps the
        // overridden dispatchKeyEvent from calling itself again.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View decorView = getWindow().getDecorView();
        // A true result from dispatchBeforeHierarchy consumes the event, and the later handler never sees it.
        if (decorView != null && KeyEventDispatcher.dispatchBeforeHierarchy(decorView, event)) {
            return true;
        }
        return KeyEventDispatcher.dispatchKeyEvent(this, decorView, this, event);
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
        View decorView = getWindow().getDecorView();
        // Shortcuts get the same pre-hierarchy check but then fall back to Activity's own
        // handling.
        if (decorView != null && KeyEventDispatcher.dispatchBeforeHierarchy(decorView, event)) {
            return true;
        }
        return super.dispatchKeyShortcutEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment that reports this activity's lifecycle events.
        ReportFragment.injectIfNeededIn(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LifecycleRegistry savedStateController = this.savedStateController;
        // savedStateController must be assigned before the system saves state, because it is
        // dereferenced here.
        savedStateController.setCurrentState(Lifecycle.State.CREATED);
        super.onSaveInstanceState(outState);
    }

}
