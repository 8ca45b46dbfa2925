/*
 * Searches a view tree depth-first for a tagged child, descending only into views that are keys of
 * the tags map; a null map or an unregistered view returns null at once. Children are visited from
 * last to first, all before the view's own tag list is read. The first non-null result ends the
 * search.
 */
package view.compat;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class FocusTagFinder {
    public static final ArrayList pool = new ArrayList();
    public WeakHashMap tags;
    public SparseArray sparseTags;
    public WeakReference ref;

    public final View findTaggedChild(View view) {
        if (tags != null && tags.containsKey(view)) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                    View found = findTaggedChild(viewGroup.getChildAt(i));
                    if (found != null) {
                        return found;
                    }
                }
            }
            ArrayList listeners = (ArrayList) view.getTag(2131428149);
            if (listeners != null) {
                int last = listeners.size() - 1;
                if (last >= 0) {
                    // Any stored entry fails the listener cast.
                    listeners.get(last).getClass();
                    throw new ClassCastException();
                }
            }
        }
        return null;
    }
}
