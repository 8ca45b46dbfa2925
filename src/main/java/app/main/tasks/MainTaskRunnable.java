/*
 * Carries a job kind, a target, two payload objects and an integer, and run dispatches on kind.
 * Only kind 0 does anything: it pushes a loading message to a MainActivity under a fixed heading.
 */
package app.main.tasks;

import com.telnenex.lit_iptv.ui.main.MainActivity;

/**
 * Runs a deferred job chosen by kind: 0 updates the main loading message.
 */
public final class MainTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object data;
    public final int index;
    public final Object extra;

    public MainTaskRunnable(MainActivity activity, String loadingTitle, String loadingDetail, int loadingProgress) {
        this.kind = 0;
        this.target = activity;
        this.data = loadingTitle;
        this.extra = loadingDetail;
        this.index = loadingProgress;
    }

    public MainTaskRunnable(int index, int kind, Object target, Object data, Object extra) {
        this.kind = kind;
        this.target = target;
        this.data = data;
        this.index = index;
        this.extra = extra;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                // The text in data is shown as is unless it is empty. In that case the message is
                // built from extra and the formatted index; for example, data "", extra "Channels"
                // and index 1200 give "Channels: " followed by formatCount(1200).
                String message = (String) data;
                if (message.length() == 0) {
                    message = ((String) extra) + ": " + MainActivity.formatCount(index);
                }
                ((MainActivity) target).setLoadingMessage("Loading your library...", message);
                return;
        }
    }
}
