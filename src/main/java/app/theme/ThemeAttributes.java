package app.theme;

import android.content.Context;
import android.support.v4.media.session.b_2;

import attrs.AttrResolver;

/**
 * Snapshot of theme values read once from the given context. The fields never change after
 * construction.
 */
public final class ThemeAttributes {
    /**
     * Math.round drops the fraction, so this is 5.
     */
    public static final int ROUNDED_RATIO = (int) Math.round(5.1000000000000005d);
    public final boolean compact;
    public final float density;
    public final int gridSpacing;
    public final int spanCount;
    public final int columnCount;

    public ThemeAttributes(Context context) {
        boolean compactValue = b_2.c0(context, 2130969040, false);
        int spanValue = AttrResolver.resolveInt(context, 2130969039, 0);
        int spacingValue = AttrResolver.resolveInt(context, 2130969038, 0);
        int columnValue = AttrResolver.resolveInt(context, 2130968895, 0);
        // Density is captured once here, so later changes to the display are not reflected.
        float displayDensity = context.getResources().getDisplayMetrics().density;
        this.compact = compactValue;
        this.spanCount = spanValue;
        this.gridSpacing = spacingValue;
        this.columnCount = columnValue;
        this.density = displayDensity;
    }
}
