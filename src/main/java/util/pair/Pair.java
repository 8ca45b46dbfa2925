package util.pair;

import android.os.Parcelable;

import java.util.Objects;

public final class Pair {
    public final Object first;
    public final Parcelable second;

    public Pair(Object obj, Parcelable parcelable) {
        this.first = obj;
        this.second = parcelable;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair pair = (Pair) obj;
        // Null-safe on both fields, so two pairs of nulls are equal.
        if (!Objects.equals(pair.first, this.first) || !Objects.equals(pair.second, this.second)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int firstHash;
        Object obj = this.first;
        int secondHash = 0;
        if (obj == null) {
            firstHash = 0;
        } else {
            firstHash = obj.hashCode();
        }
        Parcelable parcelable = this.second;
        if (parcelable != null) {
            secondHash = parcelable.hashCode();
        }
        // A null field counts as 0. XOR cancels equal hashes: field hashes 5 and 5 give 0.
        return firstHash ^ secondHash;
    }

    public final String toString() {
        return "Pair{" + this.first + " " + this.second + "}";
    }
}
