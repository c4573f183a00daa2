/*
 * Holds a shared version constant, VERSION_CODE, set to 0.
 */
package app.ui;

import androidx.core.content.ContextCompat;

public abstract class AppConstants extends ContextCompat {
    // Constants
    public static final int VERSION_CODE = 0;
}
