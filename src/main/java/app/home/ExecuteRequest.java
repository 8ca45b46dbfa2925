/*
 * A coroutine body that sends one OkHttp request synchronously and returns its Response. create
 * copies the client and request into a fresh instance for each run, and invoke starts that copy
 * with Unit as the resumed value.
 */
package app.home;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class ExecuteRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final OkHttpClient client;
    public final Request request;

    public ExecuteRequest(OkHttpClient client, Request request, Continuation continuation) {
        super(2, continuation);
        this.client = client;
        this.request = request;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ExecuteRequest(this.client, this.request, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ExecuteRequest) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed result handed in is rethrown before any request is sent.
        ResultKt.throwOnFailure(result);
        // execute blocks the running thread until the response arrives. An IOException is wrapped
        // as a failure and thrown again by throwOnFailure, so the null return is never reached.
        try { return this.client.newCall(this.request).execute(); } catch (java.io.IOException e) { ResultKt.throwOnFailure(ResultKt.createFailure(e)); return null; }
    }
}
