/*
 * Switches the search screen to the tab at position, rebuilds the tab row so the selection shows,
 * and reruns the search with the field's current text.
 */
package app.home;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Selects a filter tab of the {@link SearchFragment}, rebuilds the tabs and reruns the search
 * with the current query.
 */
public final class ItemClickListener implements View.OnClickListener {

    public final SearchFragment owner;
    public final int position;
    public final LinearLayout container;
    public final List options;

    public ItemClickListener(SearchFragment owner, int position, LinearLayout container, List options) {
        this.owner = owner;
        this.position = position;
        this.container = container;
        this.options = options;
    }

    @Override
    public final void onClick(View v) {
        // The selection is stored before the tabs are rebuilt, so the rebuilt row marks the new
        // tab.
        owner.selectedFilter = position;
        SearchFragment.buildTabs(container, owner, options);
        EditText field = owner.searchField;
        Editable text;
        String query;
        // A missing field or text becomes an empty query, so the results still refresh for the new
        // filter.
        if (field == null || (text = field.getText()) == null) {
            query = "";
        } else {
            query = text.toString();
        }
        owner.showResults(owner.selectedFilter, query);
    }
}
