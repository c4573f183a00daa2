/*
 * Runs a one-shot coroutine body that requests the stream list for one media item, using its type
 * and id, through the parser's request function and parses the reply with
 * AddonResponseParser.parseStreams. invoke builds a fresh instance through create with the same
 * parser, id and type and runs invokeSuspend directly, so the request happens on the calling
 * thread without suspending.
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
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Fetches stream links for a media item from WatchHub.
 */
public final class StreamsFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AddonResponseParser source;
    public final String streamId;
    public final String contentType;

    public StreamsFetcher(AddonResponseParser addonResponseParser, String str, String str2, Continuation continuation) {
        super(2, continuation);
        this.source = addonResponseParser;
        this.streamId = str;
        this.contentType = str2;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Function1 unaryLambda = this.source.source;
        String str = this.streamId;
        // A null id or type makes these checks throw before any request is made.
        Intrinsics.checkNotNullParameter(str, "id");
        String str2 = this.contentType;
        Intrinsics.checkNotNullParameter(str2, "type");
        // The type comes first in the path and then the id, both inserted without encoding; type
        // "movie" and id "tt1" ask for stream/movie/tt1.json.
        String text = (String) unaryLambda.invoke("https://watchhub.strem.io/stream/" + str2 + "/" + str + ".json");
        // Only a null body becomes an empty list; there is no catch here, so exceptions from the
        // request or the parser reach the caller.
        if (text == null) return CollectionsKt.emptyList();
        return AddonResponseParser.parseStreams(text);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new StreamsFetcher(this.source, this.streamId, this.contentType, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((StreamsFetcher) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
