package app.home;

import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Invoked once per finished check with (index, result); counts the finished checks and shows
 * the progress on the cancel button. Both arguments are ignored.
 */
public final class ProgressCounter implements Function2 {

    public final AtomicInteger counter;
    public final BaseListFragment fragment;
    public final Button button;
    public final ArrayList items;

    public ProgressCounter(AtomicInteger counter, BaseListFragment fragment, Button button,
                           ArrayList items) {
        this.counter = counter;
        this.fragment = fragment;
        this.button = button;
        this.items = items;
    }

    @Override
    public final Object invoke(Object index, Object result) {
        // incrementAndGet gives each concurrent caller its own count, so no finished check is lost
        // or counted twice.
        int done = counter.incrementAndGet();
        // Null once the fragment's view is gone, and the update is then skipped.
        View view = fragment.getView();
        if (view != null) {
            // Posted so the button text changes on the UI thread. With done=3 and 10 items the
            // button shows "Cancel (3/10)".
            view.post(new DispatchRunnable(button, done, 0, items));
        }
        return Unit.INSTANCE;
    }
}
