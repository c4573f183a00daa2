package app.addon.parse;

import java.net.URLEncoder;

import app.coroutine.SuspendLambda;
import app.lambda.BinaryLambda;
import app.lambda.UnaryLambda;
import app.text.StringUtils;
import app.util.BlockedAppsQuery;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;

/**
 * Fetches the top movies of a given genre from the Cinemeta catalog.
 */
public final class GenreMoviesFetcher extends SuspendLambda implements BinaryLambda {
    public final AddonResponseParser source;
    public final String genre;

    public GenreMoviesFetcher(AddonResponseParser addonResponseParser, String str, Continuation continuation) {
        super(2, continuation);
        this.source = addonResponseParser;
        this.genre = str;
    }

    /**
     * Throws any throwable unchecked, so checked exceptions from URLEncoder propagate unwrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * A null or blank response returns the shared empty list. Otherwise the body is parsed as
     * movies.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(obj);
            UnaryLambda unaryLambda = this.source.source;
            String str = this.genre;
            // A null genre throws here, before any request is made.
            Intrinsics.checkNotNullParameter(str, "genre");
            // The genre is trimmed, then form-encoded. Example: " Science Fiction " becomes
            // "Science+Fiction".
            String str2 = "https://v3-cinemeta.strem.io/catalog/movie/top/genre=" + URLEncoder.encode(StringUtils.trim(str).toString(), "UTF-8") + ".json";
            String text = (String) unaryLambda.invoke(str2);
            if (text == null || StringUtils.isBlank(text)) {
                return BlockedAppsQuery.EMPTY;
            }
            return AddonResponseParser.parseMetas(text, "movie");
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new GenreMoviesFetcher(this.source, this.genre, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((GenreMoviesFetcher) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
