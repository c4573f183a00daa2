/*
 * A stateless update state with one shared instance. equals accepts any UpToDateState and hashCode
 * returns a fixed constant, so the two agree.
 */
package app.dbupdate;

public final class UpToDateState extends UpdateState {
    public static final UpToDateState instance = new UpToDateState();

    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UpToDateState)) return false;
        return true;
    }

    public final int hashCode() {
        return -1595546920;
    }

    public final String toString() {
        return "UpToDate";
    }
}
