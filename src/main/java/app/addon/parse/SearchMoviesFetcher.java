/*
 * Runs a one-shot coroutine body that turns a free-text query into a movie search request against
 * the catalog, fetches it through the parser's request function and parses the JSON into movie
 * metas. invoke builds a fresh instance through create with the same parser and query and runs
 * invokeSuspend directly, so there is no suspension and the request runs on the calling thread.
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
 * Searches the Cinemeta catalog for movies matching a query.
 */
public final class SearchMoviesFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Kept untrimmed; trimming happens only when the URL is built.
     */
    public final String query;
    public final AddonResponseParser source;

    public SearchMoviesFetcher(AddonResponseParser addonResponseParser, String str, Continuation continuation) {
        super(2, continuation);
        this.query = str;
        this.source = addonResponseParser;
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
            String str = this.query;
            // A blank query, such as "   ", returns an empty list without making any request.
            if (StringsKt.isBlank(str)) {
                return CollectionsKt.emptyList();
            }
            // Form encoding turns spaces into plus signs, so "  toy story " becomes toy+story and
            // the request ends in search=toy+story.json.
            String encoded = URLEncoder.encode(StringsKt.trim(str).toString(), "UTF-8");
            String text = (String) this.source.source.invoke("https://v3-cinemeta.strem.io/catalog/movie/top/search=" + encoded + ".json");
            // Only a null body is mapped to an empty list; a blank body still goes to parseMetas.
            if (text == null) {
                return CollectionsKt.emptyList();
            }
            return AddonResponseParser.parseMetas(text, "movie");
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SearchMoviesFetcher(this.source, this.query, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SearchMoviesFetcher) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
