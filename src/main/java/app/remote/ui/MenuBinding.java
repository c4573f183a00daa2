package app.remote.ui;

import app.lambda.BinaryLambda;

public final class MenuBinding {
    public final BinaryLambda presenter;

    /**
     * Takes a BluetoothCallback but keeps it typed as BinaryLambda.
     */
    public MenuBinding(BluetoothCallback presenter) {
        this.presenter = presenter;
    }
}
