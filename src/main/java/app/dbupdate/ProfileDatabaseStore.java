/*
 * Loads the TV profile database once per process and keeps it in a volatile field. getInstance
 * builds the single store under a lock. The constructor tries the downloaded live JSON file in app
 * storage, then the bundled asset, then a built-in database with no profiles, and stops at the
 * first that yields a database. Both JSON sources go through parseDatabase, which builds TvProfile
 * and ProfileDatabase objects and returns null on any error so that the caller falls back. A
 * boolean state flow is created, starting at false.
 */
package app.dbupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.compat.Logger;
import app.utils.MediaHubUtils;
import kotlin.text.Charsets;
import kotlin.io.CloseableKt;
import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.flow.FlowKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlin.io.TextStreamsKt;

public final class ProfileDatabaseStore {
    /**
     * Written once under the lock and read without it in getInstance. Because the field is
     * volatile, a store built by one thread is published complete to other threads.
     */
    public static volatile ProfileDatabaseStore instance;
    public static final MediaHubUtils lock;

    public final Context context;

    public final SharedPreferences prefs;

    /**
     * The downloaded copy in the app's files directory. The constructor reads it only if it
     * exists.
     */
    public final File liveFile;

    /**
     * Set once by the constructor on every path, to the live, bundled or fallback database.
     */
    public volatile ProfileDatabase database;

    public final MutableStateFlow<Boolean> stateFlow;

    static {
        lock = new MediaHubUtils();
    }

    public ProfileDatabaseStore(Context lContext) {
        this.context = lContext;
        this.prefs = lContext.getSharedPreferences("cleanyourtv_db_prefs", 0);
        this.liveFile = new File(lContext.getFilesDir(), "cleanyourtv_profiles_live.json");
        this.stateFlow = StateFlowKt.MutableStateFlow(Boolean.FALSE);
        FlowKt.asStateFlow(this.stateFlow);
        ProfileDatabase database = null;
        // Prefer the downloaded copy, then the bundled asset, then a built-in fallback.
        if (this.liveFile.exists()) {
            try {
                Charset charset = Charsets.UTF_8;
                // Any failure while opening or reading this file is caught below and logged as a
                // warning, and the constructor goes on to the asset.
                Reader fileReader = new InputStreamReader(new FileInputStream(this.liveFile), charset);
                String text;
                try {
                    text = TextStreamsKt.readText(fileReader);
                } catch (Throwable readError) {
                    // The catch-and-rethrow closes the reader with the original error attached and
                    // then passes the same Throwable on. The closeFinally after the block closes
                    // the reader on success.
                    try {
                        throw readError;
                    } catch (Throwable rethrown) {
                        CloseableKt.closeFinally(fileReader, readError);
                        throw rethrown;
                    }
                }
                CloseableKt.closeFinally(fileReader, null);
                ProfileDatabase liveDb = parseDatabase(text);
                // parseDatabase returns null instead of throwing on bad JSON. A corrupt live file
                // therefore falls through to the asset here without the warning log.
                if (liveDb != null) {
                    database = liveDb;
                    Log.i("CleanYourTvDb", "Loaded live cached CleanYourTV database v" + database.version + " (" + database.totalModels + " models)");
                    this.database = database;
                    return;
                }
            } catch (Exception ex) {
                Logger.logWarning("Failed to load live database from file, falling back to assets: ", ex.getMessage(), "CleanYourTvDb");
            }
        }
        try {
            InputStream assetStream = this.context.getAssets().open("cleanyourtv_profiles.json");
            Intrinsics.checkNotNullExpressionValue(assetStream, "open(...)");
            Charset charset = Charsets.UTF_8;
            Reader reader = new InputStreamReader(assetStream, charset);
            // Wraps the asset reader in a BufferedReader with an 8192-character buffer. The live
            // file above is read without one.
            reader = (reader instanceof BufferedReader) ? (BufferedReader) reader : new BufferedReader(reader, 8192);
            String bundledText;
            try {
                bundledText = TextStreamsKt.readText(reader);
            } catch (Throwable readError) {
                try {
                    throw readError;
                } catch (Throwable rethrown) {
                    CloseableKt.closeFinally(reader, readError);
                    throw rethrown;
                }
            }
            CloseableKt.closeFinally(reader, null);
            database = parseDatabase(bundledText);
            if (database != null) {
                this.database = database;
                return;
            }
            // Reached when the asset reads but does not parse. The fallback holds no profiles.
            this.database = new ProfileDatabase("2026.10.26", 307, "Fallback offline profile database", "https://profiles.example/cleanyourtv/models.json", CollectionsKt.emptyList());
        } catch (Exception e) {
            Log.e("CleanYourTvDb", "Failed to read bundled cleanyourtv_profiles.json: " + e.getMessage());
            this.database = new ProfileDatabase("2026.10.26", 307, "Fallback offline profile database", "https://profiles.example/cleanyourtv/models.json", CollectionsKt.emptyList());
        }
    }

    /**
     * The app's one store, built on first use from the application context.
     */
    public static ProfileDatabaseStore getInstance(Context context) {
        ProfileDatabaseStore store = instance;
        if (store == null) {
            synchronized (lock) {
                // Reading instance again inside the lock means a thread that waited on the lock
                // reuses the store the first thread built, instead of building a second one.
                store = instance;
                if (store == null) {
                    // The store lives in a static field for the life of the process, so it keeps
                    // the application context. The given context is used only when
                    // getApplicationContext returns null.
                    Context appContext = context.getApplicationContext();
                    store = new ProfileDatabaseStore(appContext != null ? appContext : context);
                    instance = store;
                }
            }
        }
        return store;
    }

    /**
     * A null array yields the shared CollectionsKt.emptyList() list rather than a fresh one. Otherwise items are
     * copied in order, and duplicates are kept. A JSONException propagates and fails the whole
     * parse.
     */
    public static List parseStringList(JSONArray array) throws JSONException {
        if (array == null) {
            return CollectionsKt.emptyList();
        }
        ArrayList values = new ArrayList();
        int length = array.length();
        for (int index = 0; index < length; ++index) {
            String value = array.getString(index);
            Intrinsics.checkNotNullExpressionValue(value, "getString(...)");
            values.add(value);
        }
        return (List)values;
    }

    /**
     * Each profile needs an id and a brand. If either is missing, or an entry in profiles is not
     * an object, getString or getJSONObject throws. The catch then turns the whole parse into null
     * and drops any profiles already built. Absent top-level fields and absent profile arrays fall
     * back to defaults or empty lists instead.
     */
    public final ProfileDatabase parseDatabase(String json) {
        try {
            JSONObject root = new JSONObject(json);
            String version = root.optString("version", "2026.10.26");
            int totalModels = root.optInt("total_models", 0);
            String description = root.optString("description", "");
            String githubSource = root.optString("github_source", "https://profiles.example/cleanyourtv/models.json");
            JSONArray profileArray = root.optJSONArray("profiles");
            if (profileArray == null) {
                profileArray = new JSONArray();
            }
            ArrayList profiles = new ArrayList();
            int length = profileArray.length();
            for (int index = 0; index < length; ++index) {
                JSONObject profileJson = profileArray.getJSONObject(index);
                String id = profileJson.getString("id");
                String brand = profileJson.getString("brand");
                // A missing display_name becomes the brand plus " TV", so brand X gives "X TV".
                String displayName = profileJson.optString("display_name", brand + " TV");
                List models = parseStringList(profileJson.optJSONArray("models"));
                List products = parseStringList(profileJson.optJSONArray("products"));
                List boards = parseStringList(profileJson.optJSONArray("boards"));
                List safetyWarnings = parseStringList(profileJson.optJSONArray("safety_warnings"));
                JSONObject categoriesJson = profileJson.optJSONObject("categories");
                LinkedHashMap categories = new LinkedHashMap();
                // Category keys go into the LinkedHashMap in the order the JSON object iterates
                // them. A key whose value is not an array maps to an empty list.
                if (categoriesJson != null) {
                    Iterator<String> keys = categoriesJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Intrinsics.checkNotNull(key);
                        categories.put(key, parseStringList(categoriesJson.optJSONArray(key)));
                    }
                }
                Intrinsics.checkNotNull(id);
                Intrinsics.checkNotNull(brand);
                Intrinsics.checkNotNull(displayName);
                profiles.add(new TvProfile(id, brand, displayName, models, products, boards, safetyWarnings, (Map)categories));
            }
            Intrinsics.checkNotNull(version);
            int modelCount = totalModels;
            // A total_models that is missing, zero or negative is replaced by the sum of the
            // models list sizes. For example, two profiles with 3 and 4 models give 7.
            if (totalModels <= 0) {
                Iterator it = profiles.iterator();
                int sum = 0;
                while (it.hasNext()) {
                    sum += ((TvProfile)it.next()).models.size();
                }
                modelCount = sum;
            }
            Intrinsics.checkNotNull(description);
            Intrinsics.checkNotNull(githubSource);
            return new ProfileDatabase(version, modelCount, description, githubSource, (List)profiles);
        } catch (Exception e) {
            Log.e("CleanYourTvDb", "Error parsing CleanYourTV database JSON: " + e.getMessage());
            return null;
        }
    }

}
