/*
 * Runs a one-shot coroutine body that builds the top-movies catalog request filtered to the
 * Animation genre, fetches it through the parser's request function and turns the JSON into movie
 * metas. invoke makes a fresh instance bound to the caller's continuation and runs invokeSuspend
 * at once, which does all the work synchronously with no suspension point.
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
import kotlin.jvm.functions.Function2;

/**
 * Fetches animation movies from the Cinemeta catalog.
 */
public final class AnimationMoviesFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Supplies the request function through its own source field; each copy made by create holds
     * this same parser.
     */
    public final AddonResponseParser source;

    public AnimationMoviesFetcher(AddonResponseParser addonResponseParser, Continuation continuation) {
        super(2, continuation);
        this.source = addonResponseParser;
    }

    /**
     * Throws any throwable unchanged, including checked ones such as the encoding exception
     * URLEncoder.encode declares, without wrapping it; the RuntimeException return type only lets
     * callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(obj);
            // Trimming and encoding the constant leaves it as Animation, so the request ends in
            // genre=Animation.json.
            String str = "https://v3-cinemeta.strem.io/catalog/movie/top/genre=" + URLEncoder.encode(StringsKt.trim("Animation").toString(), "UTF-8") + ".json";
            String text = (String) this.source.source.invoke(str);
            // A null or whitespace-only body yields an empty list instead of reaching the JSON
            // parser.
            if (text == null || StringsKt.isBlank(text)) {
                return CollectionsKt.emptyList();
            }
            return AddonResponseParser.parseMetas(text, "movie");
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AnimationMoviesFetcher(this.source, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The scope argument is only cast, never read; the continuation becomes the new instance's
        // completion.
        return ((AnimationMoviesFetcher) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
