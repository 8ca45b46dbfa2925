package app.home;

import androidx.fragment.app.FragmentActivity;

import com.telnenex.lit_iptv.ui.main.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that asks the hosting MainActivity to refresh. It does nothing when the fragment
 * is detached or hosted by another activity.
 */
public final class RefreshMainActivity extends SuspendLambda implements Function2<Object, Object, Object> {
    public final HomeFragment fragment;

    public RefreshMainActivity(HomeFragment homeFragment, Continuation continuation) {
        super(2, continuation);
        this.fragment = homeFragment;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new RefreshMainActivity(this.fragment, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RefreshMainActivity) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        FragmentActivity activity = this.fragment.getActivity();
        Unit unit = null;
        // getActivity may return null or another activity type. Both cases fall through to a null
        // result.
        MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
        if (mainActivity != null) {
            mainActivity.refresh();
            unit = Unit.INSTANCE;
        }
        // The result is Unit only when refresh ran, and null otherwise.
        return unit;
    }
}
