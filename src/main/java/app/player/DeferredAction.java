package app.player;

import coil.decode.BitmapFactoryDecoder;

import com.telnenex.lit_iptv.player.PlayerActivity;
import com.telnenex.lit_iptv.ui.profile.ProfilePickerActivity;

import androidx.activity.ComponentActivity;

import d3.n_2;
import q3.a_2;

/**
 * The return value depends on kind: Unit for 0, the screen density as a Float for 1, null for 2,
 * and the decoder's result otherwise.
 */
public final class DeferredAction implements a_2 {
    public final int kind;
    public final Object target;

    public DeferredAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object target = this.target;

        switch (this.kind) {
            case 0:
                {
                    int defaultZero = PlayerActivity.defaultZero;
                    PlayerActivity activity = (PlayerActivity) target;
                    // LoginButtonClick passes this on as the post-login callback.
                    activity.showSubtitleSearchDialog();
                    return n_2.a;
                }
            case 1:
                {
                    int initialValue = ProfilePickerActivity.initialValue;
                    return Float.valueOf(((ProfilePickerActivity) target).getResources().getDisplayMetrics().density);
                }
            case 2:
                ((ComponentActivity) target).reportFullyDrawn();
                return null;
            default:
                return BitmapFactoryDecoder.a((BitmapFactoryDecoder) target);
        }
    }
}
