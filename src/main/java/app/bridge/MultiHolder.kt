/*
 * Bundles several unrelated helpers into one class. The constructor that is called fixes kind and
 * fills primary, secondary and tertiary with objects of set types. Most methods then cast those
 * slots back to the types that constructor stored, so a method only works on a holder built by the
 * matching constructor. Kind 2 wraps a Context and TypedArray for reading attributes and is
 * finished with recycle2. Kind 4 reuses one Measure and one widget list across constraint layout
 * passes, kind 7 caches view models in a ViewModelStore, and kind 8 records catalog options under
 * generated stream ids.
 */
package app.bridge

import android.content.ClipDescription
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.core.content.res.ResourcesCompat.FontCallback
import androidx.core.content.res.ResourcesCompat
import androidx.constraintlayout.solver.widgets.analyzer.BasicMeasure.Measure
import androidx.constraintlayout.solver.widgets.analyzer.BasicMeasure.Measurer
import app.upstream.ProxyStreamOpener
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.solver.PriorityGoalRow
import app.catalog.CatalogStreamOption
import androidx.constraintlayout.solver.widgets.ConstraintWidget
import androidx.constraintlayout.solver.widgets.ConstraintWidget.DimensionBehaviour.FIXED
import androidx.constraintlayout.solver.widgets.ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.core.content.ContextCompat

/**
 * Holder whose [kind] selects the role it plays; [primary], [secondary] and [tertiary]
 * carry the state of that role.
 */
class MultiHolder : InputContentInfoImpl {
    /**
     * Set once by each constructor to a value from 1 to 8; only toString reads it here.
     */
    @JvmField
    val kind: Int

    /**
     * Its meaning depends on kind: the Context for kinds 1 and 2, the widget list for kind 4, the
     * content Uri for kind 6, the ViewModelStore for kind 7, the opener function for kind 8.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Fixed at construction: the LocationManager, TypedArray, Measure, ClipDescription or factory,
     * depending on kind.
     */
    @JvmField
    val secondary: Any?

    @JvmField
    var tertiary: Any? = null

    /**
     * Builds a kind 8 holder around ProxyStreamOpener.instance, with no second function.
     */
    constructor() : this(ProxyStreamOpener.instance, null)

    /**
     * Delegates to the three-argument store constructor with empty extras, which gives a kind 7
     * holder.
     */
    constructor(
        store: ViewModelStore,
        factory: ViewModelProvider.Factory
    ) : this(store, factory, CreationExtras.Empty)

    constructor(
        store: ViewModelStore,
        factory: ViewModelProvider.Factory,
        flags: Int
    ) : this(store, factory)

    /**
     * Extras come from owner.a() when owner is an i_2, otherwise the default CreationExtras.Empty.INSTANCE.
     */
    constructor(
        owner: ViewModelStoreOwner,
        factory: ViewModelProvider.Factory
    ) : this(owner.viewModelStore, factory, if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else CreationExtras.Empty)

    /**
     * Kind 8 keeps a ConcurrentHashMap in tertiary, so createStreamId can record ids from several
     * threads without outside locking.
     */
    constructor(
        upstreamOpener: Function2<*, *, *>,
        viewModelFactoryProvider: Function1<*, *>?
    ) {
        kind = 8
        primary = upstreamOpener
        secondary = viewModelFactoryProvider
        tertiary = ConcurrentHashMap<String, CatalogStreamOption>()
    }

    /**
     * Kind 3 puts current in tertiary and pool in secondary and leaves primary null.
     */
    constructor(current: PriorityGoalRow, pool: PriorityGoalRow) {
        kind = 3
        tertiary = current
        secondary = pool
    }

    /**
     * Kind 7: getViewModel reads the store, factory and default extras from these three slots.
     */
    constructor(
        store: ViewModelStore,
        factory: ViewModelProvider.Factory,
        defaultCreationExtras: CreationExtras
    ) {
        kind = 7
        primary = store
        secondary = factory
        tertiary = defaultCreationExtras
    }

    /**
     * Kind 6: the InputContentInfoImpl overrides below read these slots back.
     */
    constructor(contentUri: Uri?, description: ClipDescription?, linkUri: Uri?) {
        kind = 6
        primary = contentUri
        secondary = description
        tertiary = linkUri
    }

    /**
     * Kind 5 starts with an empty copy-on-write list and an empty HashMap next to the runnable.
     */
    constructor(runnable: Runnable) {
        kind = 5
        secondary = CopyOnWriteArrayList<Any>()
        tertiary = HashMap<Any, Any>()
        primary = runnable
    }

    /**
     * Kind 2 leaves tertiary null until getFont first needs a TypedValue.
     */
    constructor(context: Context, typedArray: TypedArray) {
        kind = 2
        primary = context
        secondary = typedArray
    }

    /**
     * Kind 1: getLastKnownLocation2 reads the LocationManager from secondary.
     */
    constructor(context: Context, locationManager: LocationManager) {
        kind = 1
        tertiary = DaylightState()
        primary = context
        secondary = locationManager
    }

    /**
     * Kind 4 reuses one Measure for every measureWidget call, and tertiary is the root that
     * layoutWidget lays out.
     */
    constructor(container: ConstraintWidgetContainer) {
        kind = 4
        primary = ArrayList<ConstraintWidget>()
        secondary = Measure()
        tertiary = container
    }

    /**
     * These overrides only hold for kind 6. For other kinds the slots hold other types, and the
     * casts fail.
     */
    override fun getSourceUri(): Uri? = primary as Uri?
    override fun getUri(): Uri? = tertiary as Uri?
    override fun getDescription(): ClipDescription? = secondary as ClipDescription?
    override fun getExtra(): Any? = null
    /**
     * Releasing is a no-op, and getExtra always gives null.
     */
    override fun release() {}

    /**
     * Returns the cached model when the object under key is an instance of modelClass. Otherwise
     * it creates one and stores it under key, replacing any object of another class.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : ViewModel> getViewModel(modelClass: Class<T>, key: String): T {
        val fs = primary as ViewModelStore
        val cached = fs[key]
        if (modelClass.isInstance(cached)) {
            return cached as T
        }

        // Copies the default extras so that adding the key does not change the shared tertiary
        // object. The factory then sees which key it creates for.
        val extras = MutableCreationExtras(tertiary as CreationExtras)
        extras[ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY] = key

        // Tries the two-argument create first. The AbstractMethodError path handles factories that
        // only implement the single-argument create.
        val viewModel = try {
            (secondary as ViewModelProvider.Factory).create(modelClass, extras)
        } catch (e: AbstractMethodError) {
            // Factories that only implement the single-argument create
            (secondary as ViewModelProvider.Factory).create(modelClass)
        }

        val store = primary as ViewModelStore
        store.put(key, viewModel)
        return viewModel
    }
    /**
     * These getters only delegate to the TypedArray, so they are valid only before recycle2 is
     * called.
     */
    fun getString2(index: Int): String? = (secondary as TypedArray).getString(index)
    fun getText2(index: Int): CharSequence? = (secondary as TypedArray).getText(index)
    fun getBoolean2(index: Int, default: Boolean): Boolean = (secondary as TypedArray).getBoolean(index, default)
    fun getDimensionPixelSize2(index: Int, default: Int): Int = (secondary as TypedArray).getDimensionPixelSize(index, default)
    fun getDimensionPixelOffset2(index: Int, default: Int): Int = (secondary as TypedArray).getDimensionPixelOffset(index, default)
    fun getInt2(index: Int, default: Int): Int = (secondary as TypedArray).getInt(index, default)
    fun hasValue2(index: Int): Boolean = (secondary as TypedArray).hasValue(index)

    /**
     * Refills the list in primary with the children that use MATCH_CONSTRAINT on either axis. A
     * child with FIXED width and MATCH_CONSTRAINT height is included.
     */
    @Suppress("UNCHECKED_CAST")
    fun collectWrapContent(container: ConstraintWidgetContainer) {
        val list = primary as ArrayList<ConstraintWidget>
        list.clear()
        val children = container.children
        val n = children.size
        for (i in 0 until n) {
            val widget = children[i] as ConstraintWidget
            val behaviour = widget.mListDimensionBehaviors
            if (behaviour[0] == MATCH_CONSTRAINT || behaviour[1] == MATCH_CONSTRAINT) {
                list.add(widget)
            }
        }

        // Marks the container's dependency graph as needing a rebuild after the list changes.
        container.mDependencyGraph.invalidateGraph()
    }

    // TypedArray
    fun getResourceId2(index: Int, defaultValue: Int): Int = (secondary as TypedArray).getResourceId(index, defaultValue)
    /**
     * A resource reference is inflated through AppCompatResources with the held Context. Values
     * without a resource id fall back to the TypedArray's own drawable.
     */
    fun getDrawable2(index: Int): Drawable? {
        val ta = secondary as TypedArray
        if (ta.hasValue(index)) {
            val resId = ta.getResourceId(index, 0)
            if (resId != 0) {
                return AppCompatResources.getDrawable(primary as Context, resId)
            }
        }
        return ta.getDrawable(index)
    }
    /**
     * Unlike getDrawable2, this returns null when the attribute has no resource id. It locks the
     * shared AppCompatDrawableManager while reading from it.
     */
    fun getCachedDrawable(index: Int): Drawable? {
        val ta = secondary as TypedArray
        if (ta.hasValue(index)) {
            val resId = ta.getResourceId(index, 0)
            if (resId != 0) {
                val instance = AppCompatDrawableManager.get()
                val itemLayoutId = primary as Context
                synchronized(instance) {
                    val drawable = instance.getDrawable(itemLayoutId, resId)
                    return drawable
                }
            }
        }
        return null
    }
    /**
     * Tries the resource through ContextCompat first and falls back to the TypedArray when there
     * is no id or when that gives null.
     */
    fun getColorStateList2(index: Int): ColorStateList? {
        val ta = secondary as TypedArray
        if (ta.hasValue(index)) {
            val resId = ta.getResourceId(index, 0)
            if (resId != 0) {
                val csl = ContextCompat.getColorStateList(primary as Context, resId)
                if (csl != null) return csl
            }
        }
        return ta.getColorStateList(index)
    }
    /**
     * Returns null when the attribute has no font resource or the Context is restricted. A single
     * TypedValue kept in tertiary is reused on every call.
     */
    fun getFont(index: Int, fontWeight: Int, providerSync: FontCallback?): Typeface? {
        val resId = (secondary as TypedArray).getResourceId(index, 0)
        if (resId == 0) return null
        if (tertiary == null) {
            tertiary = TypedValue()
        }
        val context = primary as Context
        return if (context.isRestricted) null else ResourcesCompat.getFont(context, resId, tertiary as TypedValue, fontWeight, providerSync)
    }
    /**
     * Must come last: after it, every getter that casts secondary to TypedArray works on a
     * recycled array.
     */
    fun recycle2() {
        (secondary as TypedArray).recycle()
    }

    /**
     * Each call stores option in the tertiary map under the new id, so later lookups by id can
     * find it.
     */
    @Suppress("UNCHECKED_CAST")
    fun createStreamId(option: CatalogStreamOption): String {
        val timestamp = System.currentTimeMillis()

        // Negative hashes are read as unsigned, so the id never contains a minus sign.
        val safeHash = option.hashCode().toLong() and 0xFFFFFFFFL

        // Format: stream_[timestamp]_[safeHash]
        val streamId = "stream_${timestamp}_$safeHash"
        (tertiary as ConcurrentHashMap<String, CatalogStreamOption>)[streamId] = option
        return streamId
    }


    /**
     * Returns null when the provider is disabled or when the lookup throws, for example a
     * SecurityException without location permission.
     */
    fun getLastKnownLocation2(bestProvider: kotlin.String): Location? =
        try {
            val lm = secondary as LocationManager
            if (!lm.isProviderEnabled(bestProvider)) {
                null
            } else {
                lm.getLastKnownLocation(bestProvider)
            }
        } catch (e: kotlin.Exception) {
            Log.d("TwilightManager", "Failed to get last known location", e)
            null
        }

    companion object {
        /**
         * Creates a kind 2 holder for the obtained attributes. The caller must call recycle2 when
         * done.
         */
        @JvmStatic
        fun fromAttributes(context: Context, set: AttributeSet?, attrs: IntArray, defStyleAttr: Int, defStyleRes: Int): MultiHolder {
            return MultiHolder(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes))
        }

        /**
         * A shared slot that stays null until some other code assigns it.
         */
        @JvmField
        var instance: MultiHolder? = null

        /**
         * Gives an http URL on the given host and port, under the /proxy/stream/ path followed by
         * the id.
         */
        @JvmStatic
        fun buildStreamUrl(streamId: String, port: Int, phoneIp: String): String {
            return "http://$phoneIp:$port/proxy/stream/$streamId"
        }
    }

    /**
     * Loads the widget's behaviours and current size into the shared Measure, lets measurer fill
     * it, then writes the measured size and baseline back. It returns whether the measurer asked
     * for a solver pass.
     */
    fun measureWidget(strategy: Int, widget: ConstraintWidget, measurer: Measurer): Boolean {
        val b = secondary as Measure
        val behaviour = widget.mListDimensionBehaviors
        b.horizontalBehavior = behaviour[0]
        b.verticalBehavior = behaviour[1]
        b.horizontalDimension = widget.getWidth()
        b.verticalDimension = widget.getHeight()
        b.measuredNeedsSolverPass = false
        // Any strategy other than 0 lets the measurer keep the widget's current dimensions. This
        // flag is cleared again after measuring.
        b.useCurrentDimensions = strategy != 0
        val z8 = b.horizontalBehavior == MATCH_CONSTRAINT
        val z9 = b.verticalBehavior == MATCH_CONSTRAINT
        val z = z8 && widget.dimensionRatio > 0.0f
        val z2 = z9 && widget.dimensionRatio > 0.0f
        val t3 = widget.mResolvedMatchConstraintDefault
        // An axis is switched to FIXED only when it is MATCH_CONSTRAINT, the ratio is positive and
        // that axis's resolved default equals 4.
        if (z && t3[0] == 4) {
            b.horizontalBehavior = FIXED
        }
        if (z2 && t3[1] == 4) {
            b.verticalBehavior = FIXED
        }
        measurer.measure(widget, b)
        widget.setWidth(b.measuredWidth)
        widget.setHeight(b.measuredHeight)
        widget.hasBaseline = b.measuredHasBaseline
        widget.setBaselineDistance(b.measuredBaseline)
        b.useCurrentDimensions = false
        return b.measuredNeedsSolverPass
    }

    /**
     * Sets the container size with its minimums at zero, so setWidth and setHeight are not raised
     * to the old minimum. The saved minimums are then restored, with negatives turned into 0, for
     * example -1 becomes 0.
     */
    fun layoutWidget(container: ConstraintWidgetContainer, pass: Int, width: Int, height: Int) {
        val savedMinWidth = container.minWidth
        val savedMinHeight = container.minHeight
        container.minWidth = 0
        container.minHeight = 0
        container.setWidth(width)
        container.setHeight(height)
        container.minWidth = if (savedMinWidth < 0) 0 else savedMinWidth
        container.minHeight = if (savedMinHeight < 0) 0 else savedMinHeight
        // Lays out the root stored at construction, which can be a different object from the
        // container argument.
        val root = tertiary as ConstraintWidgetContainer
        root.layout()
    }
    /**
     * For kind 3 with a GoalVariable in primary, lists its nine strengths inside brackets followed
     * by the variable. With primary null the result is "[ ] null".
     */
    override fun toString(): String = when (kind) {
        3 -> {
            var s = "[ "
            if (primary as GoalVariable? != null) {
                for (i in 0 until 9) {
                    s += (primary as GoalVariable).strengths[i].toString() + " "

                }
            }
            s + "] " + (primary as GoalVariable?)
        }
        else -> super.toString()
    }
}
