/*
 * Lists the processes on the connected device over ADB and returns them as TvProcessItem objects,
 * or a failure. invokeSuspend runs ps -A through controller.adb and splits each output line on
 * whitespace. It keeps lines with at least nine columns whose second column is an integer, and
 * builds an item from the user, PID, memory and name columns. Kernel threads are dropped and the
 * rest sorted with BaseComparator(8). A missing connection, or any exception from the shell or
 * parsing, comes back as a failure value instead of being thrown.
 */
package app.adb;

import android.util.Log;

import app.sort.BaseComparator;
import app.compat.Logger;
import dadb.Dadb;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlinx.coroutines.CoroutineScope;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ProcessListCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AdbManager controller;

    public ProcessListCoroutine(AdbManager controller, Continuation continuation) {
        super(2, continuation);
        this.controller = controller;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ProcessListCoroutine(this.controller, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ProcessListCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object obj2;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Dadb dadb = this.controller.adb;
        // With no connection the method fails at once without touching the shell.
        if (dadb == null) {
            return app.compat.Results.box(Logger.failure("ADB not connected"));
        }
        try {
            List splitLines = StringsKt.lines(dadb.shell("ps -A").getOutput());
            ArrayList arrayList = new ArrayList();
            obj2 = arrayList;
            for (String line : (List<String>) splitLines) {
                String string = StringsKt.trim(line).toString();
                // A run of whitespace counts as one separator, so padding between ps columns does
                // not create empty columns.
                Pattern compile = Pattern.compile("\\s+");
                Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
                Intrinsics.checkNotNullParameter(string, "input");
                Matcher matcher = compile.matcher(string);
                // split the line on runs of whitespace
                List listOf;
                // A line with no whitespace, including a line that is empty after trimming,
                // becomes a single column and fails the nine-column check below.
                if (!matcher.find()) {
                    listOf = CollectionsKt.listOf(string.toString());
                } else {
                    ArrayList columns = new ArrayList(10);
                    int i = 0;
                    do {
                        columns.add(string.subSequence(i, matcher.start()).toString());
                        i = matcher.end();
                    } while (matcher.find());
                    columns.add(string.subSequence(i, string.length()).toString());
                    listOf = columns;
                }
                // Columns used are 0 user, 1 PID, 4 memory in KB and 8 name; any columns after the
                // ninth are ignored. The header row is skipped because its PID column is not a
                // number.
                if (listOf.size() >= 9) {
                    String str2 = (String) listOf.get(0);
                    if (StringsKt.toIntOrNull((String) listOf.get(1)) != null) {
                        int parseInt = Integer.parseInt((String) listOf.get(1));
                        String str3 = (String) listOf.get(4);
                        String str4 = (String) listOf.get(8);
                        Long longOrNull = StringsKt.toLongOrNull(str3);
                        // Example: 204800 KB gives 200 MB. The value 512 gives 0, so it is shown
                        // as 512 KB. A non-numeric value also gives 0 and is shown as it stands
                        // with a KB suffix.
                        long longValue = (longOrNull != null ? longOrNull.longValue() : 0L) / 1024;
                        String str5 = longValue > 0 ? longValue + " MB" : str3 + " KB";
                        // Mask 104 has bit 0x40 set, so the app label starts out empty.
                        TvProcessItem tvProcessItem = new TvProcessItem(parseInt, str2, str4, str5, null, 104);
                        // skip kernel threads, whose names are shown in brackets
                        if (!StringsKt.startsWith(tvProcessItem.name, "[", false) || !StringsKt.endsWith(tvProcessItem.name, "]", false)) {
                            arrayList.add(tvProcessItem);
                        }
                    }
                }
            }
            if (arrayList.size() > 1) {
                CollectionsKt.sortWith(arrayList, new BaseComparator(8));
            }
        } catch (Exception e) {
            // The exception is logged first and then returned to the caller as a failure value.
            Log.e(this.controller.tag, Logger.concat("Failed to list processes: ", e.getMessage()));
            obj2 = ResultKt.createFailure(e);
        }
        return app.compat.Results.box(obj2);
    }
}
