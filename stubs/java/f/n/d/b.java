/*
 * With hideCancel true no cancel button is added, so onCancel never runs; H() shows the dialog and
 * returns itself.
 */
package f.n.d;

import android.app.AlertDialog;
import android.content.Context;

import f.n.d.f.a;
import f.n.d.f.c_2;

/**
 * Stand-in for the confirm-dialog library: b_2(context).p(...) builds a confirm popup on a plain
 * AlertDialog; H() shows it. The buttons call c_2.a() / a.onCancel().
 */
public class b {

    private final AlertDialog dialog;

    private b(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public b H() {
        dialog.show();
        return this;
    }

    public static class b_2 {

        private final Context context;

        public b_2(Context context) {
            this.context = context;
        }

        public b p(CharSequence title, CharSequence content, CharSequence cancelText, CharSequence confirmText,
                   c_2 onConfirm, a onCancel, boolean hideCancel) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(content)
                    .setPositiveButton(confirmText, (d, w) -> onConfirm.a());
            if (!hideCancel) builder.setNegativeButton(cancelText, (d, w) -> onCancel.onCancel());
            return new b(builder.create());
        }
    }
}
