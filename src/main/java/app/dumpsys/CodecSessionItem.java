/*
 * Mutable record for one codec session. Its id is fixed at construction, while app, MIME type,
 * codec name, frame size, dropped and rendered counts, bitrate and three HDR-format flags are
 * filled in later. The constructor resets each of those to a default, and equals, hashCode and
 * toString each cover all twelve fields.
 */
package app.dumpsys;

import kotlin.jvm.internal.Intrinsics;

public final class CodecSessionItem {
   public final String id;
   public int app;
   public String mime;
   public String codec;
   public int width;
   public int height;
   public long dropped;
   public long rendered;
   public long bitrate;
   public boolean isDolbyVision;
   public boolean isHdr10Plus;
   public boolean isHdr10;

   /**
    * When bit 0 of the mask is set, the passed id is discarded and replaced by an empty string.
    * For example, mask 1 with a null id yields id "", while mask 0 with a null id fails the null
    * check below.
    */
   public CodecSessionItem(String id, int mask) {
      // Bit 0 of the mask selects the default (empty) id
      if ((mask & 1) != 0) {
         id = "";
      }
      // Runs after the mask substitution, so a null id is accepted only when bit 0 is set.
      Intrinsics.checkNotNullParameter(id, "id");
      this.id = id;
      this.app = -1;
      this.mime = "";
      this.codec = "";
      this.width = 0;
      this.height = 0;
      this.dropped = 0L;
      this.rendered = 0L;
      this.bitrate = 0L;
      this.isDolbyVision = false;
      this.isHdr10Plus = false;
      this.isHdr10 = false;
   }

   public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof CodecSessionItem)) return false;
      CodecSessionItem that = (CodecSessionItem) other;
      if (!Intrinsics.areEqual(this.id, that.id)) return false;
      if (this.app != that.app) return false;
      if (!Intrinsics.areEqual(this.mime, that.mime)) return false;
      if (!Intrinsics.areEqual(this.codec, that.codec)) return false;
      if (this.width != that.width) return false;
      if (this.height != that.height) return false;
      if (this.dropped != that.dropped) return false;
      if (this.rendered != that.rendered) return false;
      if (this.bitrate != that.bitrate) return false;
      if (this.isDolbyVision != that.isDolbyVision) return false;
      if (this.isHdr10Plus != that.isHdr10Plus) return false;
      return this.isHdr10 == that.isHdr10;
   }

   /**
    * Long fields go through Long.hashCode so both halves of each 64-bit value contribute. All
    * twelve fields are mixed in the order equals compares them, so mutating any field changes the
    * hash of an item already stored in a hash-based collection.
    */
   public int hashCode() {
      int result = this.id.hashCode();
      result = result * 31 + this.app;
      result = result * 31 + this.mime.hashCode();
      result = result * 31 + this.codec.hashCode();
      result = result * 31 + this.width;
      result = result * 31 + this.height;
      result = result * 31 + Long.hashCode(this.dropped);
      result = result * 31 + Long.hashCode(this.rendered);
      result = result * 31 + Long.hashCode(this.bitrate);
      result = result * 31 + Boolean.hashCode(this.isDolbyVision);
      result = result * 31 + Boolean.hashCode(this.isHdr10Plus);
      result = result * 31 + Boolean.hashCode(this.isHdr10);
      return result;
   }

   public String toString() {
      return "CodecSessionItem(id=" + this.id + ", app=" + this.app + ", mime=" + this.mime + ", codec=" + this.codec + ", width=" + this.width + ", height=" + this.height + ", dropped=" + this.dropped + ", rendered=" + this.rendered + ", bitrate=" + this.bitrate + ", isDolbyVision=" + this.isDolbyVision + ", isHdr10Plus=" + this.isHdr10Plus + ", isHdr10=" + this.isHdr10 + ")";
   }
}
