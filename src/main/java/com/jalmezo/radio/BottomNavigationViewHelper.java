/*
 * A stateless static helper that gives a BottomNavigationView fixed, always-labelled items through
 * the view's own setters for label visibility and horizontal translation.
 */
package com.jalmezo.radio;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

public class BottomNavigationViewHelper {

    /**
     * Every item shows its label, and selecting one does not shift the others.
     */
    public static void disableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
