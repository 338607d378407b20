package unnamed;

import android.content.Context;

/** The theme choices of ThemeActivity. */
public class ThemeAdapter extends LanguageAdapter {
    /**
     * Reuses LanguageAdapter's list behaviour for the theme choices.
     */
    public ThemeAdapter(Context context) {
        super(context);
    }
}
