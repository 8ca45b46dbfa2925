/*
 * Forwards compat content-receiving calls to View methods added in API 31, so callers must check
 * the SDK level first.
 */
package view.compat;

import android.view.ContentInfo;
import android.view.View;

import androidx.core.view.ContentInfoCompat;

import java.util.Objects;

public abstract class ContentReceiverHelper {
    public static String[] getReceiveMimeTypes(View view) {
        return view.getReceiveContentMimeTypes();
    }

    public static ContentInfoCompat performReceiveContent(View view, ContentInfoCompat payload) {
        ContentInfo info = payload.toContentInfo();
        Objects.requireNonNull(info);
        ContentInfo performReceiveContent = view.performReceiveContent(info);
        if (performReceiveContent == null) {
            return null;
        }
        // When the view hands back the same ContentInfo it received, the original compat payload
        // is returned rather than rewrapped. A null result means every item was consumed.
        if (performReceiveContent == info) {
            return payload;
        }
        return ContentInfoCompat.toContentInfoCompat(performReceiveContent);
    }
}
