package app.home;

import android.widget.Button;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import events.Dispatcher;

/**
 * Runnable shared by several posted actions; {@code kind} selects the action.
 */
public final class DispatchRunnable implements Runnable {

    /**
     * 0 sets a button label, 1 and 2 forward to listener helpers, and any other value delivers to
     * a Dispatcher's listener.
     */
    public final int kind;
    public final Object target;
    public final Object argument;
    public final int index;

    /**
     * Always builds kind 2, with value stored as the index.
     */
    public DispatchRunnable(DrmSessionEventListener.EventDispatcher dispatcher,
                            DrmSessionEventListener listener, int value) {
        this.kind = 2;
        this.target = dispatcher;
        this.argument = listener;
        this.index = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Shows the check progress on the cancel button.
                String label = "Cancel (" + index + "/" + ((ArrayList) argument).size() + ")";
                ((Button) target).setText(label);
                return;
            }
            case 1: {
                ListenerSet.a((CopyOnWriteArraySet) target, index, (ListenerSet.Event) argument);
                return;
            }
            case 2: {
                DrmSessionEventListener.EventDispatcher.c(
                        (DrmSessionEventListener.EventDispatcher) target,
                        (DrmSessionEventListener) argument,
                        index);
                return;
            }
            default:
                ((Dispatcher) target).listener.onEvent(index, (Serializable) argument);
                return;
        }
    }

    /**
     * Argument order is target, index, kind, argument, so kind comes third here.
     */
    public DispatchRunnable(Object target, int index, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.argument = argument;
    }
}
