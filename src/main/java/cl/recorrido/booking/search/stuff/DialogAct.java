/*
 * Shows a non-cancelable alert whose accept button returns the user to the search screen, with a
 * flag asking it to fill its fields from saved search parameters. createDialog is static, so other
 * screens can reuse the same dialog with their own accept action.
 */
package cl.recorrido.booking.search.stuff;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cl.recorrido.booking.R;
import cl.recorrido.booking.search.SearchAct_;

public class DialogAct extends AppCompatActivity {

    public void init() {
        // Builds the dialog and shows it at once. The accept action below runs only when the
        // button is tapped.
        createDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(DialogAct.this, SearchAct_.class);
                // CLEAR_TOP finishes any activities above an existing search screen in the task,
                // and NEW_TASK lets the start work from this context as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("FILL_FROM_SEARCHPARAM", true);
                startActivity(intent);
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Both views are inflated with no root, and the dialog is returned unshown. The caller must
     * call show() for the OnShowListener styling to run.
     */
    public static AlertDialog createDialog(Context context, DialogInterface.OnClickListener onPositiveClick) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View customTitleView = inflater.inflate(R.layout.alert_dialog_cancel_paymen_title, null);
        View view = inflater.inflate(R.layout.alert_dialog_cancel_paymen, null);

        // setCancelable(false) stops the back button and outside taps from closing the dialog, so
        // the positive button is the only way out.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setCustomTitle(customTitleView)
                .setCancelable(false)
                .setPositiveButton(R.string.action_accept, onPositiveClick)
                .create();

        // getButton returns null until the dialog is shown, so the styling is applied once it is.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface shownDialog) {
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

                if (button != null) {
                    // custom style for ok button
                    int primaryColor = context.getResources().getColor(R.color.primary);
                    button.setTextColor(primaryColor);
                    // Removing the transformation method drops the default all-caps rendering, so
                    // the label shows in the case used by action_accept.
                    button.setTransformationMethod(null);
                }
            }
        });

        return dialog;
    }

}
