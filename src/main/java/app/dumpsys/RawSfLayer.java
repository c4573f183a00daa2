/*
 * Mutable description of one layer entry: a fixed name plus size, dataspace and pixel format,
 * which start at zero or empty and are set later. isVideoView classifies the layer by its name
 * alone, and equals, hashCode and toString cover all five fields.
 */
package app.dumpsys;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class RawSfLayer {
   public final String name;
   public int width;
   public int height;
   public String dataspace;
   public String pixelFormat;

   /**
    * name must be non-null: nothing here checks it, yet hashCode and isVideoView dereference it.
    */
   public RawSfLayer(String name) {
      this.name = name;
      this.width = 0;
      this.height = 0;
      this.dataspace = "";
      this.pixelFormat = "";
   }

   /**
    * Case-insensitive substring match, so a name such as "surfaceview#12" counts as a video view.
    * Size, dataspace and format are not consulted.
    */
   public final boolean isVideoView() {
      return StringsKt.contains(this.name, "SurfaceView", true) || StringsKt.contains(this.name, "VideoView", true) || StringsKt.contains(this.name, "TextureView", true);
   }

   public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof RawSfLayer)) return false;
      RawSfLayer that = (RawSfLayer) other;
      if (!Intrinsics.areEqual(this.name, that.name)) return false;
      if (this.width != that.width) return false;
      if (this.height != that.height) return false;
      if (!Intrinsics.areEqual(this.dataspace, that.dataspace)) return false;
      return Intrinsics.areEqual(this.pixelFormat, that.pixelFormat);
   }

   public int hashCode() {
      int result = this.name.hashCode();
      result = result * 31 + this.width;
      result = result * 31 + this.height;
      result = result * 31 + this.dataspace.hashCode();
      result = result * 31 + this.pixelFormat.hashCode();
      return result;
   }

   public String toString() {
      return "RawSfLayer(name=" + this.name + ", width=" + this.width + ", height=" + this.height + ", dataspace=" + this.dataspace + ", pixelFormat=" + this.pixelFormat + ")";
   }
}
