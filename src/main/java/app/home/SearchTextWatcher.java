/*
 * Reruns a query on each text change, using the owning fragment chosen by kind. The work is done
 * in onTextChanged, so each keystroke updates the list or results. The before and after callbacks
 * do nothing.
 */
package app.home;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.fragment.app.Fragment;

/**
 * Text watchers that rerun a query on every change.
 * <ul>
 *   <li>{@code kind=0}: {@link BaseListFragment} — refresh the list.</li>
 *   <li>otherwise: {@link SearchFragment} — show the results for the selected filter.</li>
 * </ul>
 */
public final class SearchTextWatcher implements TextWatcher {

    public final int kind;
    /**
     * Cast to BaseListFragment when kind is 0 and to SearchFragment otherwise; a mismatched
     * fragment throws ClassCastException.
     */
    public final Fragment owner;

    public SearchTextWatcher(Fragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    private void afterListQueryChanged(Editable s) {}

    private void afterSearchQueryChanged(Editable s) {}

    private void beforeListQueryChanged(int start, int count, int after, CharSequence s) {}

    private void beforeSearchQueryChanged(int start, int count, int after, CharSequence s) {}

    @Override
    public final void afterTextChanged(Editable s) {}

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every kind other than 0 is treated as the search screen.
        switch (kind) {
            case 0: {
                // A null sequence becomes an empty query.
                String q = s == null ? "" : s.toString();
                BaseListFragment fragment = (BaseListFragment) owner;
                // The query is stored before refreshList, which therefore filters with the new
                // text.
                fragment.setSearchQuery(q);
                fragment.refreshList();
                return;
            }
            default: {
                String q = s == null ? "" : s.toString();
                SearchFragment fragment = (SearchFragment) owner;
                // The filter already selected is kept, so only the query changes.
                fragment.showResults(fragment.selectedFilter, q);
                return;
            }
        }
    }
}
