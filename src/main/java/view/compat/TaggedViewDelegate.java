/*
 * Base for storing a per-view value through subclass accessors when the SDK level is at least
 * minSdk, or in a view tag under tagKey otherwise. Subclasses supply the getter, the setter and
 * the shouldUpdate test.
 */
package view.compat;

import android.os.Build;
import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;

import java.nio.ByteBuffer;

public abstract class TaggedViewDelegate {
    public int tagKey;
    public int minSdk;
    public int size;
    public Object storage;

    public TaggedViewDelegate() {
    }

    /**
     * Reads the 16-bit value at position minSdk + i of the ByteBuffer in storage; for example,
     * minSdk 8 and i 2 read bytes 10 and 11. Any i at or beyond size returns 0.
     */
    public int readShort(int i) {
        if (i < this.size) {
            return ((ByteBuffer) this.storage).getShort(this.minSdk + i);
        }
        return 0;
    }

    public void applyDelegate(View view, Object value) {
        if (Build.VERSION.SDK_INT >= this.minSdk) {
            setTagValue(view, value);
            return;
        }
        Object current;
        if (Build.VERSION.SDK_INT >= this.minSdk) {
            current = getTagValue(view);
        } else {
            // A tag that is not an instance of the Class in storage is treated as absent, so
            // shouldUpdate compares against null.
            current = view.getTag(this.tagKey);
            if (!((Class) this.storage).isInstance(current)) {
                current = null;
            }
        }
        if (shouldUpdate(current, value)) {
            View.AccessibilityDelegate delegate = view.getAccessibilityDelegate();
            AccessibilityDelegateCompat wrapper;
            if (delegate == null) {
                wrapper = null;
            } else {
                wrapper = new AccessibilityDelegateCompat(delegate);
            }
            // The view gets a compat accessibility delegate before the value goes into the tag.
            // Any existing platform delegate is wrapped rather than replaced.
            ViewCompat.setAccessibilityDelegate(view, wrapper == null ? new AccessibilityDelegateCompat() : wrapper);
            view.setTag(this.tagKey, value);
        }
    }

    public abstract Object getTagValue(View view);

    public abstract void setTagValue(View view, Object value);

    public abstract boolean shouldUpdate(Object current, Object value);

    public TaggedViewDelegate(int i) {
    }
}
