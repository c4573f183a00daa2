/*
 * Runs as a coroutine body that replaces a loading spinner with a list of TV input rows inside a
 * dialog. invoke builds a fresh copy through create and runs invokeSuspend, which finishes in one
 * pass with no suspension point. Each input gets a horizontal row holding an emoji icon, a title
 * and subtitle column, and a "Switch ›" hint, plus a ClickActionListener bound to the dialog, the
 * repository and that input.
 */
package app.tvinput;

import app.remote.ui.ClickActionListener;
import com.selmelin.remote.R;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function2;


public final class TvInputListRenderer extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Dialog $dialog;
    public final List<RemoteTvInput> $inputs;
    public final LinearLayout $listContainer;
    public final ProgressBar $progressBar;
    public final InputRepository this$0;

    public TvInputListRenderer(ProgressBar progressBar, LinearLayout linearLayout, InputRepository inputRepository, List<RemoteTvInput> list, Dialog dialog, Continuation continuation) {
        super(2, continuation);
        this.$progressBar = progressBar;
        this.$listContainer = linearLayout;
        this.this$0 = inputRepository;
        this.$inputs = list;
        this.$dialog = dialog;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new TvInputListRenderer(this.$progressBar, this.$listContainer, this.this$0, this.$inputs, this.$dialog, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((TvInputListRenderer) create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure, before any view is touched.
        ResultKt.throwOnFailure(obj);
        // 8 is View.GONE and 0 is View.VISIBLE, so the spinner disappears and the list takes its
        // place.
        this.$progressBar.setVisibility(8);
        this.$listContainer.setVisibility(0);
        InputRepository inputRepository = this.this$0;
        List<RemoteTvInput> list = this.$inputs;
        final Dialog dialog = this.$dialog;
        LinearLayout listContainer = this.$listContainer;
        // Clearing the container first keeps rows from piling up when the list is rendered again.
        listContainer.removeAllViews();
        Context context = inputRepository.context;
        LayoutInflater.from(context);
        Iterator<RemoteTvInput> it = list.iterator();
        while (it.hasNext()) {
            final RemoteTvInput remoteTvInput = it.next();
            LinearLayout row = new LinearLayout(context);
            // The row is full width (-1) with wrapped height (-2). Sizes are dp times the screen
            // density, truncated by the int cast; at density 2.0 the 8dp margin becomes 16 px.
            ViewGroup.MarginLayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
            rowParams.bottomMargin = (int) (8 * row.getContext().getResources().getDisplayMetrics().density);
            row.setLayoutParams(rowParams);
            // Uses horizontal orientation, with gravity 16 (CENTER_VERTICAL) lining up the icon,
            // the text and the hint.
            row.setOrientation(0);
            row.setBackgroundResource(R.drawable.i_ui_selector_input);
            row.setGravity(16);
            int density = (int) (12 * row.getContext().getResources().getDisplayMetrics().density);
            row.setPadding(density, density, density, density);
            row.setClickable(true);
            row.setFocusable(true);
            TextView iconView = new TextView(context);
            // The icon cell is a 36dp square, and gravity 17 (CENTER) centers the emoji in it.
            iconView.setLayoutParams(new LinearLayout.LayoutParams((int) (36 * iconView.getContext().getResources().getDisplayMetrics().density), (int) (36 * iconView.getContext().getResources().getDisplayMetrics().density)));
            iconView.setBackgroundResource(R.drawable.i_ui_bg_icon_input);
            iconView.setGravity(17);
            iconView.setTextSize(16.0f);
            String label = remoteTvInput.label;
            String customLabel = remoteTvInput.customLabel;
            String typeName = remoteTvInput.typeName;
            // Tests run in order and ignore case. A playstation label or a ps custom label gives
            // 🎮, switch or nintendo gives 🕹️, xbox gives 🎮, apple gives 🍎, a type name starting
            // with Antenna gives 📡, and anything else gives 🔌.
            String icon = ((!StringsKt.startsWith(label, "playstation", true) && (customLabel == null || !StringsKt.startsWith(customLabel, "ps", true))) ? (StringsKt.startsWith(label, "switch", true) || (customLabel != null && StringsKt.startsWith(customLabel, "nintendo", true))) ? "🕹️" : (StringsKt.startsWith(label, "xbox", true) || (customLabel != null && StringsKt.startsWith(customLabel, "xbox", true))) ? "🎮" : (StringsKt.startsWith(label, "apple", true) || (customLabel != null && StringsKt.startsWith(customLabel, "apple", true))) ? "🍎" : StringsKt.startsWith(typeName, "Antenna", true) ? "📡" : "🔌" : "🎮");
            iconView.setText(icon);
            LinearLayout textColumn = new LinearLayout(context);
            // Width 0 with weight 1 lets the text column take the space left between the icon and
            // the hint.
            ViewGroup.MarginLayoutParams columnParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
            columnParams.setMarginStart((int) (12 * textColumn.getContext().getResources().getDisplayMetrics().density));
            textColumn.setLayoutParams(columnParams);
            textColumn.setOrientation(1);
            TextView titleView = new TextView(context);
            // A custom label, when set, wins over the device label. Color -1 is opaque white and
            // style 1 is bold.
            titleView.setText(customLabel != null ? customLabel : label);
            titleView.setTextColor(-1);
            titleView.setTextSize(14.0f);
            titleView.setTypeface(null, 1);
            TextView subtitleView = new TextView(context);
            // typeName is reassigned only after the icon has been chosen, so the Antenna test saw
            // the original value. For example, custom label Console, label HDMI 1 and type HDMI
            // give the subtitle HDMI 1 • HDMI.
            if (customLabel != null && !Intrinsics.areEqual(customLabel, label)) {
                typeName = label + " • " + typeName;
            }
            subtitleView.setText(typeName);
            subtitleView.setTextColor(Color.parseColor("#94A3B8"));
            subtitleView.setTextSize(11.0f);
            textColumn.addView(titleView);
            textColumn.addView(subtitleView);
            TextView switchLabel = new TextView(context);
            switchLabel.setText("Switch ›");
            switchLabel.setTextColor(Color.parseColor("#38BDF8"));
            switchLabel.setTextSize(12.0f);
            switchLabel.setTypeface(null, 1);
            row.addView(iconView);
            row.addView(textColumn);
            row.addView(switchLabel);
            row.setOnClickListener(new ClickActionListener(dialog, inputRepository, remoteTvInput, 13));
            listContainer.addView(row);
        }
        return Unit.INSTANCE;
    }
}
