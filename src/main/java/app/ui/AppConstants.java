package app.ui;

import app.compat.ImeHolder;

/**
 * Holds only a constant; VERSION_CODE is fixed at zero.
 */
public abstract class AppConstants extends ImeHolder {
    // Constants
    public static final int VERSION_CODE = 0;
}
