/*
 * Runs a one-shot coroutine body that puts a caller-given genre into the top-series catalog
 * request, fetches it through the parser's request function and parses the JSON into series metas.
 * invoke makes a fresh instance through create, carrying the same parser and genre, and runs
 * invokeSuspend directly with no suspension point, so the request blocks the calling thread.
 */
package app.addon.parse;

import java.net.URLEncoder;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Fetches the top series of a given genre from the Cinemeta catalog.
 */
public final class GenreSeriesFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AddonResponseParser source;
    /**
     * Captured at construction and copied by create; it is checked for null only when the body
     * runs, not in the constructor.
     */
    public final String genre;

    public GenreSeriesFetcher(AddonResponseParser addonResponseParser, String str, Continuation continuation) {
        super(2, continuation);
        this.source = addonResponseParser;
        this.genre = str;
    }

    /**
     * Throws any throwable unchanged, including the checked encoding exception from
     * URLEncoder.encode, without wrapping it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(obj);
            Function1 unaryLambda = this.source.source;
            String str = this.genre;
            // A null genre makes this check throw before any request is built.
            Intrinsics.checkNotNullParameter(str, "genre");
            // The genre is trimmed and then form-encoded, so " Science Fiction " becomes
            // Science+Fiction in genre=Science+Fiction.json.
            String str2 = "https://v3-cinemeta.strem.io/catalog/series/top/genre=" + URLEncoder.encode(StringsKt.trim(str).toString(), "UTF-8") + ".json";
            String text = (String) unaryLambda.invoke(str2);
            // Both a null and a whitespace-only body give an empty list rather than a parse
            // attempt.
            if (text == null || StringsKt.isBlank(text)) {
                return CollectionsKt.emptyList();
            }
            return AddonResponseParser.parseMetas(text, "series");
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new GenreSeriesFetcher(this.source, this.genre, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((GenreSeriesFetcher) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
