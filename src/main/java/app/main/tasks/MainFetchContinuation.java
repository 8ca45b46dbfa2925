/*
 * Holds the suspension state for MainActivity.loadM3uContent, keeping the activity, a working list
 * and the step label across suspensions. Resuming stores the result, sets the sign bit of label
 * without disturbing its low bits, and re-enters loadM3uContent with this object.
 */
package app.main.tasks;

import com.telnenex.lit_iptv.ui.main.MainActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.ArrayList;

public final class MainFetchContinuation extends ContinuationImpl {
    public MainActivity activity;
    public final MainActivity activityRef;
    public ArrayList list;
    public int label;
    public Object result;

    public MainFetchContinuation(MainActivity mainActivity, ContinuationImpl continuation) {
        super(continuation);
        this.activityRef = mainActivity;
    }

    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return MainActivity.loadM3uContent(this.activityRef, this);
    }
}
