/*
 * Lookup table from DialogAction ordinals to small case numbers. POSITIVE maps to 1 and NEGATIVE
 * to 2; every other action keeps the array default 0.
 */
package unnamed;

import com.afollestad.materialdialogs.DialogAction;

public final class DialogActionMapping {

    // Maps DialogAction ordinals to switch case numbers
    public static final int[] $SwitchMap$com$afollestad$materialdialogs$DialogAction = new int[DialogAction.values().length];

    static {
        $SwitchMap$com$afollestad$materialdialogs$DialogAction[DialogAction.POSITIVE.ordinal()] = 1;
        $SwitchMap$com$afollestad$materialdialogs$DialogAction[DialogAction.NEGATIVE.ordinal()] = 2;
    }

}
