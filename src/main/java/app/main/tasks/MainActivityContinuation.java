/*
 * Holds the suspension state for MainActivity.loadContent: the activity, a saved activity
 * reference, the step label and the last resume result. Resuming re-enters loadContent with this
 * object as its continuation.
 */
package app.main.tasks;

import com.telnenex.lit_iptv.ui.main.MainActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MainActivityContinuation extends ContinuationImpl {
    public final MainActivity activity;
    public MainActivity savedActivity;
    public int label;
    public Object result;

    public MainActivityContinuation(MainActivity mainActivity, ContinuationImpl continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return MainActivity.loadContent(this.activity, this);
    }
}
