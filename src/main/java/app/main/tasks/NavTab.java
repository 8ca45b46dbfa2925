/*
 * Describes one navigation tab as an icon resource, a label and a factory that produces its
 * fragment, compared and hashed by all three values.
 */
package app.main.tasks;

import kotlin.jvm.functions.Function0;


public final class NavTab {
    public final int icon;
    public final String label;
    public final Function0 fragmentFactory;

    public NavTab(int icon, String label, Function0 fragmentFactory) {
        this.icon = icon;
        this.label = label;
        this.fragmentFactory = fragmentFactory;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NavTab)) {
            return false;
        }
        NavTab navTab = (NavTab) other;
        if (this.icon != navTab.icon) {
            return false;
        }
        if (!this.label.equals(navTab.label)) {
            return false;
        }
        return this.fragmentFactory.equals(navTab.fragmentFactory);
    }

    /**
     * Combines the parts as (icon*31 + label hash)*31 + factory hash; for example, icon 1 and
     * label hash 2 give 33*31 = 1023 plus the factory hash. Like equals, it needs a non-null label
     * and factory.
     */
    public int hashCode() {
        return this.fragmentFactory.hashCode() + ((this.icon * 31) + this.label.hashCode()) * 31;
    }

    public String toString() {
        return "NavTab(icon=" + icon + ", label=" + label + ", fragmentFactory=" + fragmentFactory + ")";
    }
}
