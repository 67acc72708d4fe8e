/*
 * Binds one child row of the help list from a GenericSubData. Each text view is hidden and made
 * non-clickable when its value is empty, and is shown otherwise. The info line gets a different
 * font and colour for terminal rows. The link becomes a URL opener for terminals, and a dialer
 * launcher for bus stops on devices with telephony.
 */
package cl.recorrido.booking.help.topics.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.util.FontsOverride;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.ui.ViewHolderWithSetter;

/**
 * Every constructor path assigns a type, so this initial value is always overwritten.
 */
public class GenericDataSubItem extends ViewHolderWithSetter<GenericSubData> {

    public TextView info;

    public TextView info1;

    public TextView link;

    public GenericDataSubItem(View view) {
        super(view);
        info = (TextView) view.findViewById(R.id.info);
        info1 = (TextView) view.findViewById(R.id.info_1);
        link = (TextView) view.findViewById(R.id.link);
    }

    @Override
    public void setItem(final GenericSubData item, boolean enable) {

        if (Strings.isEmpty(item.getInfo()))
            disableTextView(info);
        else {
            info.setVisibility(View.VISIBLE);
            info.setText(item.getInfo());

            // The typeface and colour are set on every non-empty path, because a recycled row may
            // previously have shown a different type.
            Typeface typeface = FontsOverride.get(RecorridoApp.getInstance(), FontsOverride.customFonts[3]);
            int color = R.color.lightnessGray;
            if (item.getType() == GenericDataSet.TERMINALS_TYPE) {
                typeface = FontsOverride.get(RecorridoApp.getInstance(), FontsOverride.customFonts[0]);
                color = R.color.darkText;
            }
            info.setTypeface(typeface);
            info.setTextColor(RecorridoApp.getInstance().getResources().getColor(color));
        }

        if (Strings.isEmpty(item.getInfo1()))
            disableTextView(info1);
        else {
            info1.setVisibility(View.VISIBLE);
            info1.setText(item.getInfo1());
        }

        if (Strings.isEmpty(item.getLink()))
            disableTextView(link);
        else {
            link.setVisibility(View.VISIBLE);
            link.setClickable(true);
            if (item.getType() == GenericDataSet.TERMINALS_TYPE)
                link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // trim drops surrounding whitespace before parsing, so a padded URL
                            // still opens.
                            intent.setData(Uri.parse(item.getLink().trim()));
                            // A new-task flag is needed because the activity is started from the
                            // application context, not from an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            RecorridoApp.getInstance().startActivity(intent);
                        } catch (Exception e) {}
                    }
                });
            else if (item.getType() == GenericDataSet.BUS_STOP_TYPE) {
                TelephonyManager manager = (TelephonyManager) RecorridoApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                link.setText(item.getLink());
                // Devices without a phone radio report PHONE_TYPE_NONE; on those the number stays
                // visible but tapping it does nothing.
                if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
                    link.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // ACTION_DIAL only opens the dialer with the number filled in; it
                                // does not place the call, so no call permission is needed.
                                Uri number = Uri.parse("tel:" + item.getLink());
                                Intent i = new Intent(Intent.ACTION_DIAL, number);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                v.getContext().startActivity(i);
                            } catch (Exception e) {}
                        }
                    });
                else {
                    link.setClickable(false);
                    link.setOnClickListener(null);
                }
            }
        }
    }

    private void disableTextView(TextView text) {
        // GONE, not INVISIBLE, so an empty field takes no space in the row.
        text.setVisibility(View.GONE);
        text.setClickable(false);
    }
}
