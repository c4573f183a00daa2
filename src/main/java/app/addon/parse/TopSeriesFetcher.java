/*
 * Runs a one-shot coroutine body that requests the unfiltered top-series catalog through the
 * parser's request function and parses the reply into series metas. invoke creates a fresh
 * instance bound to the caller's continuation and runs invokeSuspend directly, so the fetch runs
 * synchronously on the calling thread.
 */
package app.addon.parse;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Fetches the top series from the Cinemeta catalog.
 */
public final class TopSeriesFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AddonResponseParser source;

    public TopSeriesFetcher(AddonResponseParser addonResponseParser, Continuation continuation) {
        super(2, continuation);
        this.source = addonResponseParser;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // The URL is fixed, with no genre or search part, so every run requests the same list.
        String text = (String) this.source.source.invoke("https://v3-cinemeta.strem.io/catalog/series/top.json");
        // Only a null body becomes an empty list; a blank body still goes to parseMetas, and there
        // is no catch around either call.
        if (text == null) return CollectionsKt.emptyList();
        return AddonResponseParser.parseMetas(text, "series");
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new TopSeriesFetcher(this.source, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((TopSeriesFetcher) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
