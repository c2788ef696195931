/*
 * Casts any object to AutofillManager.AutofillCallback; a non-matching type throws
 * ClassCastException.
 */
package core.empty;

public final class AutofillCallbackCast {

    public static android.view.autofill.AutofillManager.AutofillCallback asAutofillCallback(Object ref) {
        return (android.view.autofill.AutofillManager.AutofillCallback) ref;
    }
}
