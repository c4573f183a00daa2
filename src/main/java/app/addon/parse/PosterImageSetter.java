/*
 * Runs a coroutine body that compares an image view's current tag with a tag captured earlier and
 * sets the captured bitmap only on a match. invoke makes a copy bound to the given continuation
 * and runs invokeSuspend at once, so the comparison and the setImageBitmap call both happen on the
 * calling thread, which must be one allowed to touch Android views.
 */
package app.addon.parse;

import android.graphics.Bitmap;
import android.widget.ImageView;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Sets a bitmap on an image view, but only while the view still holds
 * the expected tag, to avoid stale updates.
 */
public final class PosterImageSetter extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ImageView view;
    /**
     * Identifies the item the bitmap was loaded for; whoever loads the image must have set this
     * same value as the view's tag.
     */
    public final String tag;
    public final Bitmap bitmap;

    public PosterImageSetter(ImageView imageView, String str, Bitmap bitmap, Continuation continuation) {
        super(2, continuation);
        this.view = imageView;
        this.tag = str;
        this.bitmap = bitmap;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // areEqual compares with equals and treats two nulls as equal; with the view tagged "b"
        // and the captured tag "a", the bitmap is dropped and the view keeps its image.
        if (Intrinsics.areEqual(this.view.getTag(), this.tag)) {
            this.view.setImageBitmap(this.bitmap);
        }
        // Unit is returned whether or not the bitmap was applied, so the caller cannot tell the
        // two cases apart.
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new PosterImageSetter(this.view, this.tag, this.bitmap, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((PosterImageSetter) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
