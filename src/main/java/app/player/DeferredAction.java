/*
 * Wraps one of three deferred calls behind Function0, chosen by kind: show the subtitle search
 * dialog on a PlayerActivity, read a ProfilePickerActivity's screen density, or report that a
 * ComponentActivity is fully drawn. LoginButtonClick builds kind 0 as the callback it passes on to
 * the login step.
 */
package app.player;

import com.telnenex.lit_iptv.player.PlayerActivity;
import com.telnenex.lit_iptv.ui.profile.ProfilePickerActivity;

import androidx.activity.ComponentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The return value depends on kind: Unit for 0, the screen density as a Float for 1, null
 * otherwise.
 */
public final class DeferredAction implements Function0<Object> {
    /**
     * Picks the branch in invoke; target must have the type that branch casts to.
     */
    public final int kind;
    public final Object target;

    public DeferredAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                {
                    PlayerActivity activity = (PlayerActivity) target;
                    activity.showSubtitleSearchDialog();
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    // Density is the scale from dp to pixels, for example 2.0 on a screen where 1
                    // dp is 2 pixels.
                    return Float.valueOf(((ProfilePickerActivity) target).getResources().getDisplayMetrics().density);
                }
            case 2:
                ((ComponentActivity) target).reportFullyDrawn();
                return null;
            default:
                return null;
        }
    }
}
