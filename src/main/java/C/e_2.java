package C;

import androidx.core.content.ContextCompat;

/** The short name the focus listener uses for the support library's context helpers. */
public class e_2 extends ContextCompat {
    protected e_2() {
    }
}
