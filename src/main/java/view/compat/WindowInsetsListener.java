/*
 * Adapts a compat insets listener to the platform callback for one view. Below API 30 it also
 * forwards raw insets to any animation callback tagged on the view. It also remembers the last
 * insets, so a repeated delivery can be recognised.
 */
package view.compat;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import java.util.WeakHashMap;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    public final View view;
    public final OnApplyWindowInsetsListener listener;
    public WindowInsetsCompat lastInsets;

    public WindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        this.view = view;
        this.listener = listener;
        this.lastInsets = null;
    }

    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        WindowInsetsCompat insets = WindowInsetsCompat.toWindowInsetsCompat(windowInsets, view);
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < 30) {
            View.OnApplyWindowInsetsListener animationCallback = (View.OnApplyWindowInsetsListener) this.view.getTag(androidx.core.R.id.tag_window_insets_animation_callback);
            if (animationCallback != null) {
                animationCallback.onApplyWindowInsets(this.view, windowInsets);
            }
            // After a change, the request below triggers another dispatch. That pass finds equal
            // insets here and returns without requesting again, so the re-request stops after one
            // repeat while the insets stay the same.
            if (insets.equals(this.lastInsets)) {
                return this.listener.onApplyWindowInsets(view, insets).toWindowInsets();
            }
        }
        this.lastInsets = insets;
        WindowInsetsCompat applied = this.listener.onApplyWindowInsets(view, insets);
        if (sdk >= 30) {
            return applied.toWindowInsets();
        }
        view.requestApplyInsets();
        return applied.toWindowInsets();
    }
}
