/*
 * Immutable summary of a video layer: frame size plus five flags for Dolby Vision, HDR10+, HDR10,
 * HLG and 10-bit depth. All seven fields are set once by the constructor, and equals, hashCode and
 * toString compare, mix and print every one of them, so two instances with the same values behave
 * alike as map keys.
 */
package app.dumpsys;

public final class SfVideoLayerInfo {
   public final int width;
   public final int height;
   public final boolean isDolbyVision;
   public final boolean isHdr10Plus;
   public final boolean isHdr10;
   public final boolean isHlg;
   public final boolean is10Bit;

   /**
    * Flags are stored exactly as given, and nothing checks that they agree with each other; for
    * example, isHdr10 and isHdr10Plus can both be true.
    */
   public SfVideoLayerInfo(int width, int height, boolean isDolbyVision, boolean isHdr10Plus, boolean isHdr10, boolean isHlg, boolean is10Bit) {
      super();
      this.width = width;
      this.height = height;
      this.isDolbyVision = isDolbyVision;
      this.isHdr10Plus = isHdr10Plus;
      this.isHdr10 = isHdr10;
      this.isHlg = isHlg;
      this.is10Bit = is10Bit;
   }

   public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof SfVideoLayerInfo)) return false;
      SfVideoLayerInfo that = (SfVideoLayerInfo) other;
      if (this.width != that.width) return false;
      if (this.height != that.height) return false;
      if (this.isDolbyVision != that.isDolbyVision) return false;
      if (this.isHdr10Plus != that.isHdr10Plus) return false;
      if (this.isHdr10 != that.isHdr10) return false;
      if (this.isHlg != that.isHlg) return false;
      return this.is10Bit == that.is10Bit;
   }

   /**
    * Integer.hashCode(width) equals width itself. Each remaining field is then folded in with
    * multiplier 31, in the same order equals uses.
    */
   public int hashCode() {
      int result = Integer.hashCode(this.width);
      result = result * 31 + this.height;
      result = result * 31 + Boolean.hashCode(this.isDolbyVision);
      result = result * 31 + Boolean.hashCode(this.isHdr10Plus);
      result = result * 31 + Boolean.hashCode(this.isHdr10);
      result = result * 31 + Boolean.hashCode(this.isHlg);
      result = result * 31 + Boolean.hashCode(this.is10Bit);
      return result;
   }

   public String toString() {
      return "SfVideoLayerInfo(width=" + this.width + ", height=" + this.height + ", isDolbyVision=" + this.isDolbyVision + ", isHdr10Plus=" + this.isHdr10Plus + ", isHdr10=" + this.isHdr10 + ", isHlg=" + this.isHlg + ", is10Bit=" + this.is10Bit + ")";
   }
}
