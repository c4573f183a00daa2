/*
 * Fills an EditText with one of two fixed repository links, mode 0 choosing the first and any
 * other mode the second, then moves the caret to the end so typing continues after the link.
 */
package app.remote.ui;

import android.view.View;
import android.widget.EditText;

public final class PresetUrlClickListener implements View.OnClickListener {
    public final int mode;
    public final EditText input;

    public PresetUrlClickListener(EditText editText, int mode) {
        this.mode = mode;
        this.input = editText;
    }

    @Override
    public final void onClick(View view) {
        int i2 = this.mode;
        EditText editText = this.input;
        switch (i2) {
            case 0:
                editText.setText("https://github.com/xbmc/xbmc");
                editText.setSelection(editText.getText().length());
                return;
            default:
                editText.setText("https://git.example/remote-releases");
                editText.setSelection(editText.getText().length());
                return;
        }
    }
}
