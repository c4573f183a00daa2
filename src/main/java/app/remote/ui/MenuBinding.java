package app.remote.ui;
import kotlin.jvm.functions.Function2;


public final class MenuBinding {
    public final Function2 presenter;

    /**
     * Takes a BluetoothCallback but keeps it typed as Function2.
     */
    public MenuBinding(BluetoothCallback presenter) {
        this.presenter = presenter;
    }
}
