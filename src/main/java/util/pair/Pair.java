/*
 * Pairs any object with a Parcelable and gives them value semantics: equality and hashing look at
 * both parts and accept nulls.
 */
package util.pair;

import android.os.Parcelable;

import java.util.Objects;

public final class Pair {
    public final Object first;
    public final Parcelable second;

    public Pair(Object first, Parcelable second) {
        this.first = first;
        this.second = second;
    }

    public final boolean equals(Object other) {
        if (!(other instanceof Pair)) {
            return false;
        }
        Pair pair = (Pair) other;
        if (!Objects.equals(pair.first, this.first) || !Objects.equals(pair.second, this.second)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int firstHash;
        int secondHash = 0;
        if (first == null) {
            firstHash = 0;
        } else {
            firstHash = first.hashCode();
        }
        if (second != null) {
            secondHash = second.hashCode();
        }
        // XOR of the two hashes, with null counted as 0. Parts with equal hashes cancel out; for
        // example, hashes 5 and 5 give 0.
        return firstHash ^ secondHash;
    }

    public final String toString() {
        return "Pair{" + this.first + " " + this.second + "}";
    }
}
