package view.compat;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;

/** The name TaggedViewDelegate uses for androidx's AccessibilityDelegateCompat. */
public class AccessibilityDelegateWrapper extends AccessibilityDelegateCompat {
    public AccessibilityDelegateWrapper() {
    }

    public AccessibilityDelegateWrapper(View.AccessibilityDelegate originalDelegate) {
        super(originalDelegate);
    }
}
