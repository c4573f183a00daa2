package app.remote.ui;

import android.graphics.Bitmap;
import android.util.LruCache;
import kotlin.jvm.internal.Intrinsics;


/**
 * With kind 2 the max size is in kilobytes, so a cache built with 8192 holds about 8 MB, and a
 * 1920x1080 ARGB_8888 bitmap weighs 8100.
 */
public final class BitmapCache extends LruCache {

    // kind : Int  — 2 = entries weighted by bitmap size in KB; other kinds count entries
    //               (kind 1 holds 100 entries, any other 60)

    public final int kind;

    public BitmapCache(int i) {
        super(i);
        this.kind = 2;
    }

    public BitmapCache(int kind, int mask) {
        super(kind != 1 ? 60 : 100);
        this.kind = kind;
    }

    @Override
    public final int sizeOf(Object obj, Object obj2) {
        switch (this.kind) {
            case 2:
                Bitmap bitmap = (Bitmap) obj2;
                Intrinsics.checkNotNullParameter(obj, "key");
                Intrinsics.checkNotNullParameter(bitmap, "bitmap");
                return bitmap.getByteCount() / 1024;
            default:
                return super.sizeOf(obj, obj2);
        }
    }
}
