/*
 * A dialog that can't be cancelled, with three buttons. Each button dismisses the dialog and then
 * reports its fixed answer code to the listener. onCreateView must be called to inflate, wire and
 * show it, and the jump-icon flag is true only for the answer "1".
 */
package m4;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.common.common.R;

/**
 * Asks whether the user is 13 or older. The answer: "1" 13 or older, "2" under 13, "3" closed
 * without answering; the jump icon may show for users of 13 or older.
 */
public class AgeDialog extends Dialog {
    public interface OnAgeListener {
        void onAge(String ageValue, boolean showJumpIcon);
    }

    public AgeDialog(Activity activity) {
        super(activity);
    }

    public void onCreateView(OnAgeListener listener) {
        setContentView(R.layout.dialog_age);
        // Back presses and outside touches can't close the dialog, so the listener always hears
        // exactly one of the three codes.
        setCancelable(false);
        findViewById(R.id.age_above).setOnClickListener(answer(listener, "1"));
        findViewById(R.id.age_below).setOnClickListener(answer(listener, "2"));
        findViewById(R.id.age_close).setOnClickListener(answer(listener, "3"));
        show();
    }

    private View.OnClickListener answer(OnAgeListener listener, String ageValue) {
        return view -> {
            dismiss();
            listener.onAge(ageValue, "1".equals(ageValue));
        };
    }
}
