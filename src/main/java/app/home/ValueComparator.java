package app.home;

import java.util.Comparator;
import java.util.HashMap;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders items by the names looked up for their stream ids; missing names count as empty.
 * The second item's name is passed first to the comparison.
 */
public final class ValueComparator implements Comparator<Object> {

    public final HashMap namesById;
    public final BaseListFragment fragment;

    public ValueComparator(HashMap namesById, BaseListFragment fragment) {
        this.namesById = namesById;
        this.fragment = fragment;
    }

    /**
     * Comparing b's name against a's reverses the order of a plain a-to-b comparison.
     */
    @Override
    public final int compare(Object a, Object b) {
        Integer idB = BaseListFragment.streamIdOf(b);
        String nameB = (String) namesById.get(idB);
        // A missing name becomes "", so unnamed items sort together and no null reaches
        // compareValues.
        if (nameB == null) nameB = "";
        String nameA = (String) namesById.get(BaseListFragment.streamIdOf(a));
        if (nameA == null) nameA = "";
        return ComparisonsKt.compareValues(nameB, nameA);
    }
}
