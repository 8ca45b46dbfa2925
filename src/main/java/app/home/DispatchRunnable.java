package app.home;

import android.widget.Button;

import java.util.ArrayList;

/**
 * Runnable shared by several posted actions; {@code kind} selects the action.
 */
public final class DispatchRunnable implements Runnable {

    /**
     * 0 sets a button label.
     */
    public final int kind;
    public final Object target;
    public final Object argument;
    public final int index;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Shows the check progress on the cancel button.
                String label = "Cancel (" + index + "/" + ((ArrayList) argument).size() + ")";
                ((Button) target).setText(label);
                return;
            }
            default:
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
