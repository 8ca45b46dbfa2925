package app.main.tasks;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.firestore.local.SQLiteDocumentOverlayCache;
import com.telnenex.lit_iptv.ui.main.MainActivity;

import event.EventQuery;
import queue.EventQueue;
import queue.RetryException;
import store.TaskExecutor;
import store.TransactionLog;
import transaction.TransactionTask;
import upload.EventStoreHolder;
import upload.FailureHandler;
import upload.RetryTask;

import java.util.Map;

/**
 * Runs one of three deferred jobs chosen by kind: 0 updates the main loading message, 1 sends one
 * event query, and any other value forwards to the overlay cache.
 */
public final class MainTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object data;
    public final int index;
    public final Object extra;

    /**
     * Builds a kind 0 job: a title, a detail label and a count for the loading screen.
     */
    public MainTaskRunnable(MainActivity activity, String loadingTitle, String loadingDetail, int loadingProgress) {
        this.kind = 0;
        this.target = activity;
        this.data = loadingTitle;
        this.extra = loadingDetail;
        this.index = loadingProgress;
    }

    /**
     * General form; data, extra and index are cast in run() to whatever the chosen kind expects.
     */
    public MainTaskRunnable(int index, int kind, Object target, Object data, Object extra) {
        this.kind = kind;
        this.target = target;
        this.data = data;
        this.index = index;
        this.extra = extra;
    }

    public final void run() {
        Object extra = this.extra;
        int index = this.index;
        Object data = this.data;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                String message = (String) data;
                // An empty title falls back to the detail label plus the formatted count, e.g.
                // extra "Channels" with index 1200 gives "Channels: " followed by
                // formatCount(1200).
                if (message.length() == 0) {
                    MainActivity mainActivity = (MainActivity) target;
                    mainActivity.getClass();
                    message = ((String) extra) + ": " + MainActivity.formatCount(index);
                }
                ((MainActivity) target).setLoadingMessage("Loading your library...", message);
                return;
            case 1:
                EventQuery query = (EventQuery) data;
                Runnable callback = (Runnable) extra;
                EventStoreHolder holder = (EventStoreHolder) target;
                EventQueue eventQueue = holder.eventQueue;
                try {
                    TransactionLog transactionLog = holder.transactionLog;
                    // The transaction task is queued before connectivity is checked, so it runs
                    // whether or not the device is online.
                    transactionLog.getClass();
                    ((TaskExecutor) eventQueue).runTask(new TransactionTask(transactionLog, 5));
                    ConnectivityManager connectivityManager = (ConnectivityManager) holder.context.getSystemService("connectivity");
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    // Null network info means no active network; the query is handed to a
                    // RetryTask with the same attempt index instead of being processed.
                    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                        ((TaskExecutor) eventQueue).runTask(new RetryTask(holder, index, 0, query));
                    } else {
                        holder.process(query, index);
                    }
                } catch (RetryException e) {
                    FailureHandler failureHandler = holder.failureHandler;
                    // A RetryException reschedules the query with the attempt count raised by one.
                    failureHandler.schedule(query, index + 1, false);
                } finally {
                    // The callback runs on every path: processed, deferred or rescheduled.
                    callback.run();
                }
                return;
            default:
                SQLiteDocumentOverlayCache.a((SQLiteDocumentOverlayCache) target, (byte[]) data, index, (Map) extra);
                return;
        }
    }
}
