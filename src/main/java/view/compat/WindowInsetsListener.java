package view.compat;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import java.util.WeakHashMap;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    public final View view;
    public final InsetsCallback listener;
    public WindowInsetsCompat lastInsets;

    public WindowInsetsListener(View view, InsetsCallback listener) {
        this.view = view;
        this.listener = listener;
        this.lastInsets = null;
    }

    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        WindowInsetsCompat insets = WindowInsetsCompat.toWindowInsetsCompat(view, windowInsets);
        int sdk = Build.VERSION.SDK_INT;
        // Below API 30 the animation helper receives every dispatch. Insets equal to the last ones
        // go to the listener without being cached again and without a new apply request.
        if (sdk < 30) {
            InsetsAnimationHelper.dispatch(windowInsets, this.view);
            if (insets.equals(this.lastInsets)) {
                return this.listener.onApplyInsets(view, insets).toWindowInsets();
            }
        }
        // The cache is updated on every dispatch from API 30, and below it only when the insets
        // changed.
        this.lastInsets = insets;
        WindowInsetsCompat applied = this.listener.onApplyInsets(view, insets);
        if (sdk >= 30) {
            return applied.toWindowInsets();
        }
        WeakHashMap weakViews = ViewCompatUtil.weakViews;
        // Below API 30 a change triggers another insets pass on the view.
        SeeAllListener.requestApplyInsets(view);
        return applied.toWindowInsets();
    }
}
