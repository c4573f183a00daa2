/*
 * Converts a MAC address string to six bytes, or returns null when it cannot. Colons and dashes
 * are removed and the rest is trimmed, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff" and then the
 * bytes 0xAA through 0xFF.
 */
package app.tv.remote;

import kotlin.text.CharsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MacAddressParser {

    public static final byte[] parseMacAddress(String macAddress) {

        String result = StringsKt.replace(macAddress, ":", "", false);
        String replaced = StringsKt.replace(result, "-", "", false);
        String trimmed = StringsKt.trim(replaced).toString();

        // Any other separator, such as dots, or a missing digit leaves a length other than 12 and
        // gives null.
        if (trimmed.length() != 12) {
            return null;
        }

        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            int start = i * 2;
            int end = start + 2;

            try {
                String substring = trimmed.substring(start, end);
                Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");

                CharsKt.checkRadix(16);
                int intValue = Integer.parseInt(substring, 16);
                // Values above 0x7F wrap to negative bytes; 0xAA is stored as -86.
                bytes[i] = (byte) intValue;

            } catch (Exception e) {
                // A non-hex pair such as "zz" throws NumberFormatException, and the whole parse
                // gives null.
                return null;
            }
        }

        return bytes;
    }

}
