package app.home;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Coroutine body that runs one blocking OkHttp call. execute() blocks whichever thread the
 * caller's dispatcher runs this on.
 */
public final class ExecuteRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final OkHttpClient $client;
    public final Request $request;

    public ExecuteRequest(OkHttpClient okHttpClient, Request request, Continuation continuation) {
        super(2, continuation);
        this.$client = okHttpClient;
        this.$request = request;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each create makes a fresh instance that shares the same client and request.
        return new ExecuteRequest(this.$client, this.$request, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ExecuteRequest) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failure passed in on resume, before any network call is made.
        ResultKt.throwOnFailure(obj);
        // The Response is returned open and never closed here, so the caller must close it.
        try { return this.$client.newCall(this.$request).execute(); } catch (java.io.IOException e) { ResultKt.throwOnFailure(ResultKt.createFailure(e)); return null; }
    }
}
