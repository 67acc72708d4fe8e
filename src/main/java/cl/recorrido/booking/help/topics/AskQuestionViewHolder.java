/*
 * Holds the 'ask a question' row: it binds the call text and call area, disables the call area on
 * devices without telephony, and renders the help text with the phone number colored.
 */
package cl.recorrido.booking.help.topics;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.util.Utils;

public class AskQuestionViewHolder extends RecyclerView.ViewHolder {

    TextView helpCallText;

    LinearLayout callLt;

    public AskQuestionViewHolder(final View itemView) {
        super(itemView);
        helpCallText = itemView.findViewById(R.id.help_call_text);
        callLt = itemView.findViewById(R.id.help_call);
        Context context = itemView.getContext();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE means the device has no voice radio, so the call area stops being
        // clickable and loses its background.
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            callLt.setClickable(false);
            callLt.setBackground(null);
        }
        // The same number string fills the help_call format and is passed as the part to color
        // with the primary color.
        Utils.setColor(this.helpCallText, itemView.getContext().getString(R.string.help_call, "+56 2 2000 0000"), "+56 2 2000 0000", itemView.getResources().getColor(R.color.primary));
    }
}
