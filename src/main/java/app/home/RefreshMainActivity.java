/*
 * A coroutine body that asks the host activity to refresh, but only when that host is a
 * MainActivity. create builds a fresh copy bound to the same fragment, and invoke runs that copy
 * with Unit as the resumed value.
 */
package app.home;

import androidx.fragment.app.FragmentActivity;

import com.telnenex.lit_iptv.ui.main.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class RefreshMainActivity extends SuspendLambda implements Function2<Object, Object, Object> {
    public final HomeFragment fragment;

    public RefreshMainActivity(HomeFragment fragment, Continuation continuation) {
        super(2, continuation);
        this.fragment = fragment;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new RefreshMainActivity(this.fragment, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((RefreshMainActivity) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // getActivity is null once the fragment is detached. Both that case and any other activity
        // type skip the refresh.
        FragmentActivity activity = this.fragment.getActivity();
        // The body returns Unit after a refresh and null when no refresh happened.
        Unit unit = null;
        MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
        if (mainActivity != null) {
            mainActivity.refresh();
            unit = Unit.INSTANCE;
        }
        return unit;
    }
}
