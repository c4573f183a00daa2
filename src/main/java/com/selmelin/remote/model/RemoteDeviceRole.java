/*
 * Maps a device role string (CHILD, PARENT or PARTNER, matched case-insensitively) to a display
 * symbol and a readable label, through one shared stateless instance.
 */
package com.selmelin.remote.model;

import java.util.Locale;

public final class RemoteDeviceRole {
    public static final String CHILD = "CHILD";
    public static final RemoteDeviceRole INSTANCE = new RemoteDeviceRole();
    public static final String PARENT = "PARENT";
    public static final String PARTNER = "PARTNER";

    private RemoteDeviceRole() {
    }

    /**
     * The role is upper-cased with Locale.ROOT so the result does not depend on the device locale.
     * The code then switches on the string hash and confirms each hit with equals, so a different
     * string sharing a hash falls to the default symbol. A null role throws NullPointerException.
     */
    public final String getEmoji(String role) {
        String upperCase = role.toUpperCase(Locale.ROOT);
        int hashCode = upperCase.hashCode();
        if (hashCode != -1942094678) {
            if (hashCode != -74946392) {
                if (hashCode == 64093436 && upperCase.equals("CHILD")) {
                    return "👶";
                }
            } else if (upperCase.equals("PARTNER")) {
                return "👥";
            }
        } else if (upperCase.equals("PARENT")) {
            return "👑";
        }
        return "📱";
    }

    public final String getDisplayName(String role) {
        String upperCase = role.toUpperCase(Locale.ROOT);
        int hashCode = upperCase.hashCode();
        if (hashCode != -1942094678) {
            if (hashCode != -74946392) {
                if (hashCode == 64093436 && upperCase.equals("CHILD")) {
                    return "Child (Restricted)";
                }
            } else if (upperCase.equals("PARTNER")) {
                return "Partner (Adult)";
            }
        } else if (upperCase.equals("PARENT")) {
            return "Parent (Full Control)";
        }
        // Unknown roles come back unchanged in their original case: "guest" returns "guest", while
        // "parent" returns "Parent (Full Control)".
        return role;
    }
}
