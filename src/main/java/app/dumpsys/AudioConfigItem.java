/*
 * Mutable value holder for one audio configuration entry, with field-by-field equality, hashing
 * and a readable string form. Each field starts at a default (empty strings, uid -1, zero mask and
 * count, 48000 sample rate, false flag), so a new instance is already a complete record that
 * callers overwrite field by field.
 */
package app.dumpsys;

import kotlin.jvm.internal.Intrinsics;

public final class AudioConfigItem {
   public String state = "";
   /**
    * Defaults to -1, which no non-negative uid can match.
    */
   public int clientUid = -1;
   public String encoding = "";
   public int channelMask = 0;
   public int channelCount = 0;
   public int sampleRate = 48000;
   public boolean isMediaUsage = false;

   public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof AudioConfigItem)) return false;
      AudioConfigItem that = (AudioConfigItem) other;
      if (!Intrinsics.areEqual(this.state, that.state)) return false;
      if (this.clientUid != that.clientUid) return false;
      if (!Intrinsics.areEqual(this.encoding, that.encoding)) return false;
      if (this.channelMask != that.channelMask) return false;
      if (this.channelCount != that.channelCount) return false;
      if (this.sampleRate != that.sampleRate) return false;
      return this.isMediaUsage == that.isMediaUsage;
   }

   /**
    * Mixes the same seven fields that equals compares, using multiplier 31, so equal items hash
    * alike; changing a field after the item is stored in a hash-based collection changes its hash.
    */
   public int hashCode() {
      int result = this.state.hashCode();
      result = result * 31 + this.clientUid;
      result = result * 31 + this.encoding.hashCode();
      result = result * 31 + this.channelMask;
      result = result * 31 + this.channelCount;
      result = result * 31 + this.sampleRate;
      result = result * 31 + Boolean.hashCode(this.isMediaUsage);
      return result;
   }

   public String toString() {
      return "AudioConfigItem(state=" + this.state + ", clientUid=" + this.clientUid + ", encoding=" + this.encoding + ", channelMask=" + this.channelMask + ", channelCount=" + this.channelCount + ", sampleRate=" + this.sampleRate + ", isMediaUsage=" + this.isMediaUsage + ")";
   }
}
