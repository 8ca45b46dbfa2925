/*
 * Reloads the home tab's sections for a MainActivity, packaged as a coroutine body. invoke builds
 * a fresh instance bound to the same activity through create and runs invokeSuspend on it at once,
 * so the work happens synchronously with no suspension point. UI work happens only when the
 * activity is alive and the tab container holds an attached HomeFragment with a view.
 */
package app.main.tasks;

import androidx.fragment.app.Fragment;

import app.home.HomeFragment;

import com.telnenex.lit_iptv.R;
import com.telnenex.lit_iptv.ui.main.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class HomeRefreshCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public HomeRefreshCoroutine(MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
    }

    public final Continuation create(Object value, Continuation continuation) {
        return new HomeRefreshCoroutine(this.activity, continuation);
    }

    public final Object invoke(Object scope, Object completion) {
        HomeRefreshCoroutine coroutine = (HomeRefreshCoroutine) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    public final Object invokeSuspend(Object result) {
        MainActivity mainActivity = this.activity;
        ResultKt.throwOnFailure(result);
        // A finishing or destroyed activity is skipped entirely, so nothing runs against an
        // activity on its way out.
        if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
            Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentById(R.id.tab_content_container);
            if (fragment instanceof HomeFragment) {
                HomeFragment homeFragment = (HomeFragment) fragment;
                // A HomeFragment found in the container but detached, or whose view is currently
                // null, is left alone.
                if (homeFragment.isAdded() && homeFragment.getView() != null) {
                    homeFragment.loadSections();
                }
            }
        }
        return Unit.INSTANCE;
    }
}
