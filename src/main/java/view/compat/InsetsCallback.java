package view.compat;

import androidx.core.view.OnApplyWindowInsetsListener;

/** The name WindowInsetsListener uses for androidx's OnApplyWindowInsetsListener. */
public interface InsetsCallback extends OnApplyWindowInsetsListener {
}
