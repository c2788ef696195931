/*
 * Inflates and wires a dialog in its constructor that can't be cancelled and whose one button only
 * dismisses it. Callers still have to call show(), and back presses or outside touches cannot
 * close it.
 */
package m4;

import android.app.Activity;
import android.app.Dialog;

import com.common.common.R;

/**
 * Tells the user that this version must be updated; its button closes it, and its owner then
 * opens the store.
 */
public class ForceUpdateDialog extends Dialog {
    public ForceUpdateDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_force_update);
        setCancelable(false);
        findViewById(R.id.force_update_button).setOnClickListener(view -> dismiss());
    }
}
