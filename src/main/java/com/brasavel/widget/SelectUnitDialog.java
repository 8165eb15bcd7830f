/*
 * Hands both unit string resources to ConfirmDialog in order; being abstract, it is used only
 * through subclasses.
 */
package com.brasavel.widget;

import android.content.Context;

/**
 * Choice between two units: the clickable title row is the first unit, the confirm row the
 * second one.
 */
public abstract class SelectUnitDialog extends ConfirmDialog {

    public SelectUnitDialog(Context context, int firstUnitRes, int secondUnitRes) {
        super(context, firstUnitRes, secondUnitRes);
    }
}
