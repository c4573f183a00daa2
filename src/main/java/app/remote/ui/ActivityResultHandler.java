/*
 * Receives three kinds of activity results for MainActivity, chosen by the type given at
 * construction: a permission map (type 0), a speech recognition result (type 1) and, for any other
 * type, a folder URI from a document tree picker. Permission results bring up the Bluetooth
 * remote: set the preferred TV address on the HID remote, initialize the manager, register the HID
 * app and connect if disconnected. Speech results pass the first trimmed transcript to the
 * activity's text input callback. A folder result persists read access, saves the URI and display
 * name to the media hub preferences, refreshes the hub status and asks a streaming hub service to
 * rescan.
 */
package app.remote.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;
import android.widget.Toast;

import app.bluetooth.hid.BluetoothHidRemote;
import app.bluetooth.hid.BluetoothManager;
import app.bluetooth.hid.ConnectionState;
import com.selmelin.remote.MainActivity;
import com.selmelin.remote.hub.MediaHubService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import androidx.documentfile.provider.DocumentFile;
import app.compat.Logger;

public final class ActivityResultHandler implements ActivityResultCallback {
    /**
     * Selects which result shape onActivityResult expects; a type that does not match the
     * delivered object fails with a ClassCastException on the cast.
     */
    public final int type;
    public final MainActivity activity;

    public ActivityResultHandler(MainActivity activity, int i) {
        this.type = i;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        if (this.type == 0) {
            Map<String, Boolean> permissions = (Map) obj;
            MainActivity tmp0 = this.activity;
            Intrinsics.checkNotNullParameter(tmp0, "this$0");
            // Starts true, so an empty permission map counts as all granted and goes on into
            // Bluetooth setup.
            boolean allGranted = true;
            Iterator<Map.Entry<String, Boolean>> it = permissions.entrySet().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Map.Entry<String, Boolean> entry = it.next();
                if (!entry.getValue()) {
                    allGranted = false;
                    break;
                }
            }
            if (!allGranted) {
                // Toast length 1 is the long duration; the whole Bluetooth setup is skipped while
                // any permission is denied.
                Toast.makeText(tmp0, "Bluetooth permission needed for Bluetooth remote mode", 1).show();
                return;
            }
            BluetoothManager bluetoothManager = tmp0.bluetoothManager;
            if (bluetoothManager == null) {
                // Throws when the lateinit bluetoothManager has not been assigned yet; the throw
                // null after it is never reached.
                Intrinsics.throwUninitializedPropertyAccessException("bluetoothManager");
                throw null;
            }
            // The paired TV address is set as preferredAddress before initialize() runs, and is
            // passed to connect again below; when hidRemote is null, only connect receives it.
            String preferred = tmp0.getRemoteApp().authStore.getPairedTvBluetoothAddress();
            BluetoothHidRemote bluetoothHidRemote = bluetoothManager.hidRemote;
            if (bluetoothHidRemote != null) {
                bluetoothHidRemote.preferredAddress = preferred;
            }
            BluetoothManager bluetoothManager2 = tmp0.bluetoothManager;
            if (bluetoothManager2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bluetoothManager");
                throw null;
            }
            bluetoothManager2.initialize();
            BluetoothManager bluetoothManager3 = tmp0.bluetoothManager;
            if (bluetoothManager3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bluetoothManager");
                throw null;
            }
            // Register the HID app only when the profile proxy is ready and it is not registered yet
            BluetoothHidRemote hidRemote = bluetoothManager3.hidRemote;
            if (hidRemote != null && !hidRemote.appRegistered && hidRemote.hidDevice != null) {
                Log.i("BluetoothHidRemote", "ensureRegistered invoked, registering HID app...");
                hidRemote.registerRetries = 0;
                hidRemote.registerApp();
            }
            BluetoothManager bluetoothManager4 = tmp0.bluetoothManager;
            if (bluetoothManager4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bluetoothManager");
                throw null;
            }
            // Connects only from DISCONNECTED; any other state skips the connect call.
            if (bluetoothManager4.getConnectionState() == ConnectionState.DISCONNECTED) {
                bluetoothManager4.connect(tmp0.getRemoteApp().authStore.getPairedTvBluetoothAddress());
            }
            return;
        }
        if (this.type == 1) {
            ActivityResult result = (ActivityResult) obj;
            MainActivity tmp1 = this.activity;
            Intrinsics.checkNotNullParameter(tmp1, "this$0");
            // -1 is Activity.RESULT_OK; cancelled or failed recognition does nothing.
            if (result.getResultCode() == -1) {
                Intent speechIntent = result.getData();
                if (speechIntent != null) {
                    String spokenText = null;
                    ArrayList<String> results = speechIntent.getStringArrayListExtra("android.speech.extra.RESULTS");
                    if (results != null) {
                        // Only the first candidate is used, trimmed: results [" play movie ",
                        // "play moving"] send "play movie". An empty first result is dropped, and
                        // nothing is sent when remoteClient is null.
                        String first = (String) CollectionsKt.firstOrNull(results);
                        if (first != null) {
                            spokenText = StringsKt.trim(first).toString();
                        }
                    }
                    if (spokenText != null && spokenText.length() != 0) {
                        TextInputCallback textInputCallback = tmp1.remoteClient;
                        if (textInputCallback != null) {
                            textInputCallback.invoke(spokenText);
                        }
                    }
                }
            }
            return;
        }
        Uri uri = (Uri) obj;
        MainActivity tmp2 = this.activity;
        Intrinsics.checkNotNullParameter(tmp2, "this$0");
        if (uri != null) {
            try {
                // Flag 1 asks for persistent read access, so the folder stays readable later; a
                // failure is only logged, and the URI is still saved below.
                tmp2.getContentResolver().takePersistableUriPermission(uri, 1);
            } catch (Exception e) {
                Logger.warn("Failed to take persistable URI permission: ", e.getMessage(), "MainActivity");
            }
            // Mode 0 is private; this file keeps the folder URI and its display name under the two
            // keys written here.
            SharedPreferences hubPrefs = tmp2.getSharedPreferences("selmelin_media_hub", 0);
            Intrinsics.checkNotNullExpressionValue(hubPrefs, "getSharedPreferences(...)");
            hubPrefs.edit().putString("selected_folder_uri", uri.toString()).apply();
            // Builds a document URI for the folder itself: it uses the document id when the URI
            // already names a document, otherwise the tree's root id, so the name lookup targets
            // the picked folder.
            String treeDocumentId = DocumentsContract.getTreeDocumentId(uri);
            Uri docUri = DocumentsContract.buildDocumentUriUsingTree(uri,
                    DocumentsContract.isDocumentUri(tmp2, uri) ? DocumentsContract.getDocumentId(uri) : treeDocumentId);
            String selected = DocumentFile.fromSingleUri(tmp2, docUri).getName();
            // Falls back to a generic label when the provider reports no display name.
            if (selected == null) {
                selected = "Selected Folder";
            }
            String folderName = selected;
            hubPrefs.edit().putString("selected_folder_name", folderName).apply();
            tmp2.refreshMediaHubStatus();
            // Asks the hub service to rescan only while it is streaming; otherwise the new folder
            // is just recorded.
            if ((Boolean) MediaHubService.streaming.getValue()) {
                Intent rescanIntent = new Intent(tmp2, MediaHubService.class);
                rescanIntent.setAction("com.selmelin.remote.hub.RESCAN");
                tmp2.startService(rescanIntent);
            }
            Toast.makeText(tmp2, "Folder selected: ".concat(folderName), 0).show();
        }
    }
}
