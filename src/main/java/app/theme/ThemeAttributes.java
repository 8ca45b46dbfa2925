/*
 * Reads four theme values once, in the constructor, and keeps them with the display density as
 * final fields.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;

public final class ThemeAttributes {
    /**
     * Math.round of this double yields 5, so the constant is 5.
     */
    public static final int ROUNDED_RATIO = (int) Math.round(5.1000000000000005d);
    public final boolean compact;
    public final float density;
    public final int gridSpacing;
    public final int spanCount;
    public final int columnCount;

    public ThemeAttributes(Context context) {
        // obtainStyledAttributes wants the attribute ids in ascending order.
        TypedArray values = context.obtainStyledAttributes(new int[]{2130968895, 2130969038, 2130969039, 2130969040});
        // Each index is a position in the id array above, so index 3 reads the last id. Reordering
        // that array changes which field gets which value.
        boolean compactValue = values.getBoolean(3, false);
        int spanValue = values.getColor(2, 0);
        int spacingValue = values.getColor(1, 0);
        int columnValue = values.getColor(0, 0);
        // The TypedArray is recycled right after the reads and must not be touched afterwards.
        values.recycle();
        float displayDensity = context.getResources().getDisplayMetrics().density;
        this.compact = compactValue;
        this.spanCount = spanValue;
        this.gridSpacing = spacingValue;
        this.columnCount = columnValue;
        this.density = displayDensity;
    }
}
