/*
 * Pairs an integer kind with a wrapped target object and forwards interface calls to that target:
 * content info, menu callbacks, swipe dismissal, window insets, gesture detection, profile-install
 * results, font loading and big-endian buffer reads. Each constructor fixes the target's runtime
 * type, and each forwarding method casts target to the type it expects, so a method may only be
 * called on an instance built by the matching constructor. Among the instance methods, only
 * onApplyWindowInsets, toString and onTouchEvent branch on kind. Two static helpers sit alongside:
 * a nearest-weight font selector shared by both font paths, and a device profile resolver that
 * walks a profile database through tiered matches.
 */
package app.bridge;

import accessibility.ContentInfoCompatHelper;
import checks.Checks;
import collections.ArrayUtils;
import collections.ListUtils;
import coordinator.CoordinatorLayoutParams;
import app.dbupdate.MatchResult;
import app.dbupdate.ProfileDatabase;
import app.dbupdate.ProfileDatabaseStore;
import devicedb.ProfileMatchType;
import app.dbupdate.TvProfile;
import events.TouchEventReceiver;
import font.FontFamily;
import font.FontInfo;
import font.TypefaceUtils;
import fontrequest.FontEntry;
import gesture.GestureListener;
import inputcontent.ContentInfoApi25;
import app.compat.Logger;
import menu.MenuBase;
import menu.MenuCallback;
import menu.MenuEntry;
import menu.MenuHelper;
import menu.MenuItemBase;
import menu.MenuPresenterCallback;
import menu.ShowRunnable;
import menu.SubMenuBase;
import objects.CoreCompat;
import profileinstall.ScrollPositionStore;
import selection.Selector;
import sheet.SheetDialog;
import sheet.SheetInsetsCallback;
import textwrap.TextViewWrapper;
import typeface.TypefaceCache;
import viewcompat.ClipContentProvider;
import viewcompat.ClipSource;
import viewcompat.InsetsCache;
import viewcompat.InsetsControllerImpl;
import viewcompat.InsetsControllerLegacy;
import viewcompat.InsetsInfo;
import viewcompat.LayoutDirectionCompat;
import viewcompat.MenuItemListener;
import viewcompat.ViewLayoutCompat;
import widget.ContentInfoProvider;
import widget.ContentMenuPresenter;
import widget.MenuClickListener;
import widget.ServiceResolveListener;
import app.ui2.ToolbarMenuCallbacks;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.ContentInfo;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.profileinstaller.ProfileInstallReceiver;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import kotlin.Pair;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public class CompatHolder implements ContentMenuPresenter, MenuCallback, MenuPresenterCallback, ContentInfoProvider, ClipContentProvider, MenuItemListener, ClipSource, TouchEventReceiver, ContentInfoCompatHelper, ScrollPositionStore {
    /**
     * Wrapped object whose concrete type is set by the constructor used; every forwarding method
     * casts it, so a mismatch fails with ClassCastException.
     */
    public final Object target;
    /**
     * Tag read by onApplyWindowInsets (7 selects the coordinator layout path, anything else the
     * sheet dialog path), toString (11) and onTouchEvent (12); it is not final, so reassigning it
     * after construction changes those branches.
     */
    public int kind;

    /**
     * Generic constructor; the caller must choose a kind consistent with the target's type.
     */
    public CompatHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Bit 0 of style asks for bold (target weight 700, else 400) and bit 1 for italic; each entry
     * scores twice its weight distance plus 1 on an italic mismatch, so any weight difference
     * outweighs italics. Example: style 3 with entries 600 upright (201) and 700 italic (0) picks
     * the latter. A nonzero selector kind reads FontInfo fields, zero reads FontEntry fields. An
     * empty array returns null.
     */
    public static Object selectClosestEntry(Object[] entries, int style, Selector selector) {
        int targetWeight = (style & 1) == 0 ? 400 : 700;
        boolean italic = (style & 2) != 0;
        Object best = null;
        int bestScore = Integer.MAX_VALUE;
        for (Object entry : entries) {
            int score = Math.abs((selector.kind != 0 ? ((FontInfo) entry).weight : ((FontEntry) entry).weight) - targetWeight) * 2;
            int italicPenalty = 1;
            if ((selector.kind != 0 ? ((FontInfo) entry).italic : ((FontEntry) entry).italic) == italic) {
                italicPenalty = 0;
            }
            int totalScore = score + italicPenalty;
            // Strict comparison keeps the earlier entry when two scores tie.
            if (best == null || bestScore > totalScore) {
                bestScore = totalScore;
                best = entry;
            }
        }
        return best;
    }

    // Tries an exact model match, then series, product/board and brand matches, then a generic profile.
    public static MatchResult resolveDeviceProfile(CompatHolder holder, String manufacturer, String model, String product, String board) {
        // Only valid on a holder built from a ProfileDatabaseStore.
        ProfileDatabase profileDatabase = ((ProfileDatabaseStore) holder.target).database;
        // A null argument falls back to the matching Build field, and a null Build field becomes
        // an empty string before trimming; an empty name skips the later tiers that need it.
        String rawManufacturer = manufacturer == null ? Build.MANUFACTURER : manufacturer;
        String manufacturerName = StringsKt.trim(rawManufacturer == null ? "" : rawManufacturer).toString();
        String rawModel = model == null ? Build.MODEL : model;
        String modelName = StringsKt.trim(rawModel == null ? "" : rawModel).toString();
        String rawProduct = product == null ? Build.PRODUCT : product;
        String productName = StringsKt.trim(rawProduct == null ? "" : rawProduct).toString();
        String rawBoard = board == null ? Build.BOARD : board;
        String boardName = StringsKt.trim(rawBoard == null ? "" : rawBoard).toString();
        ProfileMatchType profileMatchType = ProfileMatchType.GENERIC_FALLBACK;
        TvProfile profile = null;
        // Exact tier takes the first profile in database order with a model equal under
        // StringUtils.sameText; it runs even when the model name is empty.
        exactSearch:
        for (TvProfile tvProfile : profileDatabase.profiles) {
            for (String candidateModel : tvProfile.models) {
                if (StringUtils.sameText(candidateModel, modelName)) {
                    profileMatchType = ProfileMatchType.EXACT_MODEL;
                    profile = tvProfile;
                    break exactSearch;
                }
            }
        }
        if (profile == null && modelName.length() > 0) {
            seriesSearch:
            for (TvProfile tvProfile : profileDatabase.profiles) {
                for (String candidateModel : tvProfile.models) {
                    // Matches ignoring case when the device model contains a candidate, or when a
                    // candidate of at least 4 characters contains the device model; for example
                    // device model X9 matches candidate X900H, but not candidate X90.
                    if (StringsKt.contains(modelName, candidateModel, true) || (candidateModel.length() >= 4 && StringsKt.contains(candidateModel, modelName, true))) {
                        profileMatchType = ProfileMatchType.SERIES_MATCH;
                        profile = tvProfile;
                        break seriesSearch;
                    }
                }
            }
        }
        // Product/board tier accepts the first profile whose product or board equals, or is
        // contained in, the device's value; it reports SERIES_MATCH rather than a separate type.
        if (profile == null) {
            for (TvProfile tvProfile2 : profileDatabase.profiles) {
                boolean productMatch = false;
                if (productName.length() > 0) {
                    for (String candidateProduct : tvProfile2.products) {
                        if (StringUtils.sameText(candidateProduct, productName) || StringsKt.contains(productName, candidateProduct, true)) {
                            productMatch = true;
                            break;
                        }
                    }
                }
                boolean boardMatch = false;
                if (boardName.length() > 0) {
                    for (String candidateBoard : tvProfile2.boards) {
                        if (StringUtils.sameText(candidateBoard, boardName) || StringsKt.contains(boardName, candidateBoard, true)) {
                            boardMatch = true;
                            break;
                        }
                    }
                }
                if (productMatch || boardMatch) {
                    profileMatchType = ProfileMatchType.SERIES_MATCH;
                    profile = tvProfile2;
                    break;
                }
            }
        }
        // Brand tier accepts a profile whose brand equals the manufacturer or appears, ignoring
        // case, inside the manufacturer or model name.
        if (profile == null && manufacturerName.length() > 0) {
            for (TvProfile tvProfile3 : profileDatabase.profiles) {
                if (!StringUtils.sameText(tvProfile3.brand, manufacturerName) && !StringsKt.contains(manufacturerName, tvProfile3.brand, true) && !StringsKt.contains(modelName, tvProfile3.brand, true)) {
                    continue;
                }
                profileMatchType = ProfileMatchType.BRAND_FALLBACK;
                profile = tvProfile3;
                break;
            }
        }
        // Last resort: the profile with id generic_android_tv, else the first profile, else a
        // profile built here; the match type is GENERIC_FALLBACK in all three cases.
        if (profile == null) {
            TvProfile tvProfile4 = null;
            for (TvProfile tvProfile5 : profileDatabase.profiles) {
                if (Checks.areEqual(tvProfile5.id, "generic_android_tv")) {
                    tvProfile4 = tvProfile5;
                    break;
                }
            }
            if (tvProfile4 == null) {
                tvProfile4 = (TvProfile) ListUtils.firstOrNull(profileDatabase.profiles);
                if (tvProfile4 == null) {
                    // The same empty list serves as the model, product and board lists and as one
                    // category, so they share one instance.
                    List blockedAppsQuery = CollectionsKt.emptyList();
                    List protectedNotes = Checks.listOfOne("Essential plumbing protected");
                    Map fallbackCategories = ArrayUtils.toMap(new Pair[]{
                            new Pair("ads_and_recommendations", Checks.listOfAll(new String[]{"com.google.android.apps.tv.launcherx", "com.google.android.tvrecommendations"})),
                            new Pair("telemetry_and_analytics", Checks.listOfOne("com.google.android.gms.feedback")),
                            new Pair("oem_preloaded_bloat", blockedAppsQuery),
                            new Pair("stock_launcher", Checks.listOfAll(new String[]{"com.google.android.apps.tv.launcherx", "com.google.android.apps.tv.launcherx.home", "com.google.android.tvlauncher"})),
                            new Pair("voice_assistant", Checks.listOfOne("com.google.android.katniss")),
                            new Pair("chromecast_and_cast", Checks.listOfOne("com.google.android.apps.mediashell"))});
                    // This profile is built per call and never stored back into the database.
                    tvProfile4 = new TvProfile("generic_fallback", "Generic", "Universal Android TV", blockedAppsQuery, blockedAppsQuery, blockedAppsQuery, protectedNotes, fallbackCategories);
                }
            }
            profile = tvProfile4;
            profileMatchType = ProfileMatchType.GENERIC_FALLBACK;
        }
        // Copying into a new list keeps the added warning out of the profile's own list.
        ArrayList<String> warnings = new ArrayList<>();
        warnings.addAll(profile.safetyWarnings);
        // The extra warning is added when the board or manufacturer contains either checked
        // substring, ignoring case, and only if the profile does not already carry it, so it
        // appears at most once.
        if ((StringsKt.contains(boardName, "cvte", true) || StringsKt.contains(manufacturerName, "tcl", true)) && !warnings.contains("CVTE board detected: com.google.android.tungsten.setupwraith is protected to keep Wi-Fi working.")) {
            warnings.add("CVTE board detected: com.google.android.tungsten.setupwraith is protected to keep Wi-Fi working.");
        }
        // A fresh LinkedHashMap keeps the profile's iteration order and lets callers edit the map
        // without touching the profile, though the lists inside are shared.
        LinkedHashMap<String, List<String>> linkedHashMap = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : profile.categories.entrySet()) {
            linkedHashMap.put(entry.getKey(), entry.getValue());
        }
        // Empty manufacturer and model are replaced by the profile's brand and display name;
        // product and board are passed on even when empty.
        return new MatchResult(profile, manufacturerName.length() > 0 ? manufacturerName : profile.brand, modelName.length() > 0 ? modelName : profile.displayName, productName, boardName, profileMatchType, warnings, linkedHashMap);
    }

    @Override
    public final ClipData getClip() {
        return ((ContentInfo) this.target).getClip();
    }

    @Override
    public final void notifyMenuChanged(MenuBase menuBase, boolean allMenusAreClosing) {
        if (menuBase instanceof SubMenuBase) {
            menuBase.getRoot().close(false);
        }
        MenuCallback menuCallback = ((ToolbarMenuCallbacks) this.target).callback;
        if (menuCallback != null) {
            menuCallback.notifyMenuChanged(menuBase, allMenusAreClosing);
        }
    }

    @Override
    public final boolean onSubMenuSelected(MenuBase menuBase) {
        if (menuBase == ((ToolbarMenuCallbacks) this.target).current) {
            return false;
        }
        ((SubMenuBase) menuBase).parentItem.getClass();
        MenuCallback menuCallback = ((ToolbarMenuCallbacks) this.target).callback;
        if (menuCallback != null) {
            return menuCallback.onSubMenuSelected(menuBase);
        }
        return false;
    }

    @Override
    public final boolean swipeDismissView(View view) {
        if (!((SwipeDismissBehavior) this.target).canSwipeDismissView(view)) {
            return false;
        }
        WeakHashMap views = InsetsCache.views;
        boolean isRtl = LayoutDirectionCompat.getLayoutDirection(view) == 1;
        int direction = ((SwipeDismissBehavior) this.target).swipeDirection;
        view.offsetLeftAndRight((direction == 0 && isRtl) || (direction == 1 && !isRtl) ? -view.getWidth() : view.getWidth());
        view.setAlpha(0.0f);
        ((SwipeDismissBehavior) this.target).getClass();
        return true;
    }

    @Override
    public final void scheduleMenuShow(MenuBase menuBase, MenuItemBase menuItemBase) {
        ((MenuHelper) this.target).handler.removeCallbacksAndMessages(null);
        int size = ((MenuHelper) this.target).items.size();
        int index = 0;
        while (true) {
            if (index >= size) {
                index = -1;
                break;
            } else if (menuBase == ((MenuEntry) ((MenuHelper) this.target).items.get(index)).menu) {
                break;
            } else {
                index++;
            }
        }
        if (index == -1) {
            return;
        }
        Object helper = this.target;
        int nextIndex = index + 1;
        ShowRunnable showRunnable = new ShowRunnable(this, nextIndex < ((MenuHelper) helper).items.size() ? (MenuEntry) ((MenuHelper) helper).items.get(nextIndex) : null, menuItemBase, menuBase, 0);
        ((MenuHelper) this.target).handler.postAtTime(showRunnable, menuBase, SystemClock.uptimeMillis() + 200);
    }

    @Override
    public final int getFlags() {
        return ((ContentInfo) this.target).getFlags();
    }

    @Override
    public final boolean onMenuItemClicked(MenuBase menuBase, MenuItem menuItem) {
        MenuClickListener menuClickListener = ((ActionMenuView) this.target).mOnMenuItemClickListener;
        if (menuClickListener != null) {
            Iterator it = ((CopyOnWriteArrayList) ((ServiceResolveListener) menuClickListener).toolbar.menuHostHelper.menuProviders).iterator();
            if (it.hasNext()) {
                Logger.log(it.next());
                throw null;
            }
        }
        return false;
    }

    @Override
    public final int getSource() {
        // Requires a ContentInfo target.
        return ((ContentInfo) this.target).getSource();
    }

    @Override
    public final void cancelMenuItem(MenuBase menuBase, MenuItem menuItem) {
        ((MenuHelper) this.target).handler.removeCallbacksAndMessages(menuBase);
    }

    @Override
    public final void logCompressedProfile() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public final void onMenuOpened(MenuBase menuBase) {
        MenuPresenterCallback menuPresenterCallback = ((ActionMenuView) this.target).mMenuBuilderCallback;
        if (menuPresenterCallback != null) {
            menuPresenterCallback.onMenuOpened(menuBase);
        }
    }

    @Override
    public final ContentInfo getContentInfo() {
        return (ContentInfo) this.target;
    }

    @Override
    public final void onResultReceived(int code, Object data) {
        String message;
        switch (code) {
            case 1:
                message = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                message = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                message = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                message = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                message = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                message = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                message = "";
                break;
        }
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message);
        } else {
            Log.e("ProfileInstaller", message, (Throwable) data);
        }
        ((ProfileInstallReceiver) this.target).setResultCode(code);
    }

    @Override
    public final InsetsInfo onApplyWindowInsets(View view, InsetsInfo windowInsetsCompat) {
        switch (this.kind) {
            case 7:
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.target;
                // Work happens only when the insets differ from the last stored ones, so repeated
                // dispatches of equal insets trigger no relayout.
                if (!CoreCompat.equals(coordinatorLayout.mLastInsets, windowInsetsCompat)) {
                    coordinatorLayout.mLastInsets = windowInsetsCompat;
                    boolean hasTopInset = windowInsetsCompat.getSystemTop() > 0;
                    coordinatorLayout.mDrawStatusBarBackground = hasTopInset;
                    // Drawing stays enabled when a status bar background or a view background
                    // needs painting.
                    coordinatorLayout.setWillNotDraw((hasTopInset || coordinatorLayout.getBackground() != null) ? false : true);
                    if (!windowInsetsCompat.cutout.isEmpty()) {
                        int childCount = coordinatorLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View childAt = coordinatorLayout.getChildAt(i);
                            WeakHashMap views = InsetsCache.views;
                            if (ViewLayoutCompat.isLaidOut(childAt) && ((CoordinatorLayoutParams) childAt.getLayoutParams()).behavior != null) {
                                if (windowInsetsCompat.cutout.isEmpty()) {
                                    break;
                                }
                            }
                        }
                    }
                    coordinatorLayout.requestLayout();
                }
                return windowInsetsCompat;
            default:
                // Swaps the sheet's insets callback: the old one is unregistered so callbacks do
                // not accumulate, a new one is built for these insets and applied to the window,
                // then registered once.
                SheetInsetsCallback bottomSheetCallback = ((SheetDialog) this.target).callback;
                if (bottomSheetCallback != null) {
                    ((SheetDialog) this.target).behavior.callbacks.remove(bottomSheetCallback);
                }
                SheetDialog bottomSheetDialog = (SheetDialog) this.target;
                bottomSheetDialog.callback = new SheetInsetsCallback(bottomSheetDialog.insetsHolder, windowInsetsCompat);
                ((SheetDialog) this.target).callback.apply(((SheetDialog) this.target).getWindow());
                SheetDialog bottomSheetDialog2 = (SheetDialog) this.target;
                BottomSheetBehavior bottomSheetBehavior = bottomSheetDialog2.behavior;
                SheetInsetsCallback bottomSheetCallback2 = bottomSheetDialog2.callback;
                if (!bottomSheetBehavior.callbacks.contains(bottomSheetCallback2)) {
                    bottomSheetBehavior.callbacks.add(bottomSheetCallback2);
                }
                return windowInsetsCompat;
        }
    }

    @Override
    public void onSheetSlide(int value) {
    }

    @Override
    public void onStateChanged(int value) {
    }

    /**
     * Picks the closest FontInfo and loads it through the shared TypefaceCache.impl, caching the
     * result by resource uid. The typeface's native_instance field, read by reflection, keys this
     * holder's map to the family; a reflection failure is logged and skips only that mapping.
     * Returns null when the family yields no entry or loading fails.
     */
    public Typeface createFromFontFamily(Context context, FontFamily fontFamily, Resources resources, int style) {
        FontInfo fontInfo = (FontInfo) selectClosestEntry(fontFamily.fonts, style, new Selector(1));
        if (fontInfo == null) {
            return null;
        }
        CompatHolder compatHolder = TypefaceCache.impl;
        int resourceId = fontInfo.resourceId;
        String path = fontInfo.path;
        Typeface createFromResource = compatHolder.createFromResource(context, resources, resourceId, path, style);
        if (createFromResource != null) {
            String key = TypefaceCache.createResourceUid(resources, resourceId, path, 0, style);
            TypefaceCache.cache.put(key, createFromResource);
        }
        long fontId;
        if (createFromResource != null) {
            try {
                Field declaredField = Typeface.class.getDeclaredField("native_instance");
                declaredField.setAccessible(true);
                fontId = ((Number) declaredField.get(createFromResource)).longValue();
            } catch (NoSuchFieldException e) {
                Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e);
                fontId = 0L;
            } catch (IllegalAccessException e2) {
                Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e2);
                fontId = 0L;
            }
        } else {
            fontId = 0L;
        }
        // Requires the no-argument constructor's ConcurrentHashMap target; a zero id is never
        // stored.
        if (fontId != 0L) {
            ((ConcurrentHashMap) this.target).put(Long.valueOf(fontId), fontFamily);
        }
        return createFromResource;
    }

    /**
     * Returns null for an empty array or an IOException; the chosen entry's uri is opened through
     * the content resolver and the stream is closed in finally whatever the outcome.
     */
    public Typeface createFromUri(Context context, FontEntry[] fontEntryArr, int style) {
        InputStream inputStream = null;
        if (fontEntryArr.length < 1) {
            return null;
        }
        FontEntry findBestFontEntry = findBestFontEntry(style, fontEntryArr);
        try {
            inputStream = context.getContentResolver().openInputStream(findBestFontEntry.uri);
            return createFromStream(context, inputStream);
        } catch (IOException unused) {
            return null;
        } finally {
            TypefaceUtils.closeQuietly(inputStream);
        }
    }

    /**
     * The stream is copied to a temporary file because Typeface.createFromFile takes a path; the
     * file is deleted in finally, and a missing file, failed copy or RuntimeException yields null.
     */
    public Typeface createFromStream(Context context, InputStream inputStream) {
        File tempFile = TypefaceUtils.getTempFile(context);
        if (tempFile == null) {
            return null;
        }
        try {
            if (!TypefaceUtils.copyStreamToFile(tempFile, inputStream)) {
                return null;
            }
            return Typeface.createFromFile(tempFile.getPath());
        } catch (RuntimeException unused) {
            return null;
        } finally {
            tempFile.delete();
        }
    }

    @Override
    public final String toString() {
        // Only kind 11 shows the wrapped ContentInfo; other kinds use Object's default.
        switch (this.kind) {
            case 11:
                StringBuilder sb = new StringBuilder("ContentInfoCompat{");
                sb.append((ContentInfo) this.target);
                sb.append("}");
                return sb.toString();
            default:
                return super.toString();
        }
    }

    /**
     * Selector kind 0 makes the shared selector read FontEntry fields.
     */
    public FontEntry findBestFontEntry(int style, FontEntry[] fontEntryArr) {
        return (FontEntry) selectClosestEntry(fontEntryArr, style, new Selector(0));
    }

    /**
     * Kind 12 feeds the GestureDetector; any other kind delegates to the nested holder that the
     * kind 13 constructor builds, which is itself kind 12.
     */
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        switch (this.kind) {
            case 12:
                return ((GestureDetector) this.target).onTouchEvent(motionEvent);
            default:
                return ((CompatHolder) this.target).onTouchEvent(motionEvent);
        }
    }

    /**
     * Kind 24 wraps the view's overlay; any other kind wraps an insets controller, the API 30+
     * implementation or the legacy one below that.
     */
    public CompatHolder(View view, int kind) {
        this.kind = kind;
        if (kind != 24) {
            if (Build.VERSION.SDK_INT >= 30) {
                InsetsControllerImpl controllerImpl = new InsetsControllerImpl(view);
                controllerImpl.view = view;
                this.target = controllerImpl;
            } else {
                this.target = new InsetsControllerLegacy(view);
            }
            return;
        }
        this.target = view.getOverlay();
    }

    /**
     * Same temp-file path as createFromStream, but the bytes come from a resource id; the file is
     * always deleted afterwards.
     */
    public Typeface createFromResource(Context context, Resources resources, int resourceId, String path, int style) {
        File tempFile = TypefaceUtils.getTempFile(context);
        if (tempFile == null) {
            return null;
        }
        try {
            if (!TypefaceUtils.copyResourceToFile(tempFile, resources, resourceId)) {
                return null;
            }
            return Typeface.createFromFile(tempFile.getPath());
        } catch (RuntimeException unused) {
            return null;
        } finally {
            tempFile.delete();
        }
    }

    /**
     * Kind 9 holder whose map links native font ids to families for createFromFontFamily.
     */
    public CompatHolder() {
        this.kind = 9;
        this.target = new ConcurrentHashMap();
    }

    /**
     * Kind 26 holder over private-mode preferences; the checks reject a null context or a null
     * preferences result.
     */
    public CompatHolder(Context context) {
        this.kind = 26;
        Checks.checkParameter(context, "context");
        SharedPreferences sharedPreferences = context.getSharedPreferences("selmelin_media_hub", 0);
        Checks.checkValue(sharedPreferences, "getSharedPreferences(...)");
        this.target = sharedPreferences;
    }

    public CompatHolder(Context context, GestureListener gestureListener) {
        this(context, gestureListener, 13);
    }

    /**
     * Kind 13 wraps a kind 12 holder so onTouchEvent takes one extra hop; any other kind wraps a
     * GestureDetector directly, created with a null handler.
     */
    public CompatHolder(Context context, GestureListener gestureListener, int kind) {
        this.kind = kind;
        if (kind != 13) {
            this.target = new GestureDetector(context, gestureListener, null);
        } else {
            this.target = new CompatHolder(context, gestureListener, 12);
        }
    }

    /**
     * Sets big-endian order on the caller's buffer itself, so other users of that buffer see the
     * change too.
     */
    public CompatHolder(ByteBuffer byteBuffer) {
        this.kind = 19;
        this.target = byteBuffer;
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
    }

    /**
     * Masking to 32 bits turns a signed int into its unsigned value, so 0xFFFFFFFF reads as
     * 4294967295 instead of -1; the position advances by 4.
     */
    public final long readUnsignedInt() {
        return ((ByteBuffer) this.target).getInt() & 4294967295L;
    }

    /**
     * Moves the position forward by count; Buffer.position throws IllegalArgumentException when
     * the result passes the limit or is negative.
     */
    public final void skipBytes(int count) {
        ByteBuffer byteBuffer = (ByteBuffer) this.target;
        ((Buffer) byteBuffer).position(byteBuffer.position() + count);
    }

    public CompatHolder(TextView textView) {
        this.kind = 20;
        TypefaceUtils.checkNotNull(textView, "textView cannot be null");
        this.target = new TextViewWrapper(textView);
    }

    /**
     * Kind 16: API 25 and above use ContentInfoApi25, older releases HidConnectionManager, with
     * the same three arguments.
     */
    public CompatHolder(Uri uri, ClipDescription clipDescription, Uri linkUri) {
        this.kind = 16;
        if (Build.VERSION.SDK_INT >= 25) {
            this.target = new ContentInfoApi25(uri, clipDescription, linkUri);
        } else {
            this.target = new HidConnectionManager(uri, clipDescription, linkUri);
        }
    }

    /**
     * The getClass call throws NullPointerException early on a null contentInfo.
     */
    public CompatHolder(ContentInfo contentInfo) {
        this.kind = 11;
        contentInfo.getClass();
        this.target = contentInfo;
    }

    /**
     * Kind 14 controller built with no view, driven only through the given WindowInsetsController.
     */
    public CompatHolder(WindowInsetsController windowInsetsController) {
        this.kind = 14;
        InsetsControllerImpl controllerImpl = new InsetsControllerImpl(null);
        this.target = controllerImpl;
        controllerImpl.controller = windowInsetsController;
    }

    public CompatHolder(SharedPreferences sharedPreferences) {
        // Kind 26 over preferences the caller already opened.
        this.kind = 26;
        this.target = sharedPreferences;
    }

    public CompatHolder(ProfileDatabaseStore profileDatabaseStore) {
        this.kind = 25;
        this.target = profileDatabaseStore;
    }

    public CompatHolder(Checks checks) {
        this.kind = 8;
        this.target = checks;
    }

    public CompatHolder(MaterialButtonToggleGroup materialButtonToggleGroup) {
        this.kind = 29;
        this.target = materialButtonToggleGroup;
    }
}
