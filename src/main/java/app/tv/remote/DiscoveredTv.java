/*
 * Immutable value for one discovered TV, holding its name, host, port and server id. Equality,
 * hashing and the text form cover all four fields, so two records match only when every field
 * matches.
 */
package app.tv.remote;

import app.compat.Logger;
import kotlin.jvm.internal.Intrinsics;

/** A discovered TV: name, host, port and server id. */
public final class DiscoveredTv {

    public final String name;
    public final String host;
    public final int port;
    public final String serverId;

    /**
     * Parameters come in the order name, port, host, serverId, which is not the field order.
     */
    public DiscoveredTv(String name, int port, String host, String serverId) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.serverId = serverId;
    }

    @Override
    public final boolean equals(Object other) {
        boolean equal;
        // The same instance returns true at once. Otherwise fields are compared in the order name,
        // host, port, serverId, and the first mismatch returns false. Intrinsics.areEqual treats
        // two nulls as equal.
        if (this != other) {
            equal = other instanceof DiscoveredTv;
            if (!equal) {
                return false;
            } else {
                DiscoveredTv discoveredTv = (DiscoveredTv)other;
                String ownName = this.name;
                String otherName = discoveredTv.name;
                equal = Intrinsics.areEqual(ownName, otherName);
                if (!equal) {
                    return false;
                } else {
                    equal = Intrinsics.areEqual(this.host, discoveredTv.host);
                    if (!equal) {
                        return false;
                    } else {
                        if (this.port != discoveredTv.port) {
                            return false;
                        }

                        equal = Intrinsics.areEqual(this.serverId, discoveredTv.serverId);
                        if (!equal) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // Each field is folded in with multiplier 31. name is dereferenced directly, so it must be
        // non-null here, while serverId may be null.
        int hash = this.name.hashCode() * 31;
        hash = Logger.hashString(this.host, hash, 31);
        hash = Logger.hashInt(this.port, hash, 31);
        String serverId = this.serverId;
        int serverIdHash;
        // A null serverId contributes 0, which agrees with equals, where two null ids compare
        // equal.
        if (serverId == null) {
            serverIdHash = 0;
        } else {
            serverIdHash = serverId.hashCode();
        }

        return hash + serverIdHash;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("DiscoveredTv(name=");
        sb.append(this.name).append(", host=").append(this.host).append(", port=").append(this.port).append(", serverId=");
        return Logger.appendAndBuild(sb, this.serverId, ")");
    }
}
