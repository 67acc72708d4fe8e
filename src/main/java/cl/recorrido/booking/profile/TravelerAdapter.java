/*
 * Shows a list of travelers as rows, followed by one final row of buttons. Positions below the
 * dataset size are traveler rows, and the last position is always the button row. A traveler row
 * counts as selected in one of two ways: when markSinglePerson is true it must match the single
 * selected id, and when false it must be in the selected id list. Selected rows are drawn bold in
 * the primary color and cannot be tapped or swiped. The buttons forward taps to the
 * TravelerEventListener, and the prefill button also flips a flag kept in shared preferences.
 */
package cl.recorrido.booking.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.models.Traveler;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

public class TravelerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns these view types, and onCreateViewHolder checks them; any type other
     * than TRAVELER gets the buttons layout.
     */
    public static int TRAVELER = 1;
    public static int BUTTONS = 2;
    private TravelerEventListener mListener;
    private ArrayList<Traveler> mDataset;

    /**
     * Used only when markSinglePerson is true; -1 matches no row unless some traveler's dbId is
     * -1.
     */
    private long selectedTravelerDBID = -1;
    /**
     * Read only when markSinglePerson is false.
     */
    private List<Long> selectedTravelerDBIDs = new ArrayList<>();
    private boolean markSinglePerson = true;
    private boolean showPrefillButton = true;
    /**
     * Kept so the next prefill tap can cancel the toast still showing, instead of queueing a
     * second long toast behind it.
     */
    private Toast prefillToast;


    /**
     * Keeps the caller's list itself; getItemCount reads its size on every call, so changes the
     * caller makes show up after a notify.
     */
    public TravelerAdapter(ArrayList<Traveler> myDataset, TravelerEventListener list) {
        mDataset = myDataset;
        mListener = list;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any viewType other than TRAVELER falls through to the button row.
        if(viewType == TRAVELER){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.traveler_row, parent, false);

            return new ViewHolder(v);
        }else{
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.traveler_buttons_row, parent, false);
            return new ButtonViewHolder(v);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
        // isTraveler depends on getItemCount, so the last position always binds as the
        // ButtonViewHolder.
        if (isTraveler(position)) {
            ViewHolder holder = (ViewHolder) h;
            final Traveler item = mDataset.get(position);

            // When both names are empty, the account label is shown; otherwise trim drops the
            // space left by one empty part, e.g. "Ana" + " " + "" gives "Ana".
            if(item.getFirstName().isEmpty() && item.getLastName().isEmpty())
                holder.mNameTextView.setText(RecorridoApp.getInstance().getResources().getText(R.string.nav_account));
            else
                holder.mNameTextView.setText((item.getFirstName() + " " + item.getLastName()).trim());

            // These defaults are reset on every bind because holders are recycled; a row that was
            // selected before must not keep its bold color.
            boolean isSelected = false;
            int color = R.color.darkText;
            int typeface = Typeface.NORMAL;

            if (markSinglePerson) {
                if (item.getDbId() == getSelectedTravelerDBID()) {
                    isSelected = true;
                }
            } else {
                if (getSelectedTravelerDBIDs().contains(item.getDbId())) {
                    isSelected = true;
                }
            }

            if (isSelected) {
                color = R.color.primary;
                typeface = Typeface.BOLD;
            }

            holder.mNameTextView.setTypeface(null, typeface);
            holder.mNameTextView.setTextColor(RecorridoApp.getInstance().getResources().getColor(color));

            // Rows without an identification hide the subtitle entirely, so a recycled holder does
            // not show the previous item's document.
            if (!item.getIdentification().isEmpty()) {
                holder.mSubTextView.setText(item.getDocument() + ": " + item.getIdentification());
                holder.mSubTextView.setVisibility(View.VISIBLE);
            } else {
                holder.mSubTextView.setText("");
                holder.mSubTextView.setVisibility(View.GONE);
            }

            // Both branches close the swipe layout without animation, because a recycled holder
            // may still be open from another row.
            if (isSelected) {
                holder.mSwipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                holder.mSwipeLayout.close(false);
                holder.mSwipeLayout.setRightSwipeEnabled(false);
                // Listeners are cleared, so a selected row ignores taps even if this holder last
                // showed an unselected traveler.
                holder.mSwipeLayout.getSurfaceView().setOnClickListener(null);
                holder.mDeleteButton.setOnClickListener(null);
            } else {
                holder.mSwipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                holder.mSwipeLayout.close(false);
                // The traveler with ME_TRAVELER_ID can never be swiped open, so it has no delete
                // action.
                holder.mSwipeLayout.setRightSwipeEnabled(item.getDbId() != Traveler.ME_TRAVELER_ID);
                // The anonymous listeners capture the final item, so a tap reports the traveler
                // bound at that moment.
                holder.mSwipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        mListener.onItemClick(item);
                    }
                });
                holder.mDeleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        mListener.onItemDelete(item);
                    }
                });
            }
        } else {
            final ButtonViewHolder btnH = (ButtonViewHolder) h;
            // Button listeners are set again on every bind; they hold no per-row state.
            btnH.mNewButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    mListener.onNewTravelerClick();
                }
            });

            btnH.mAddressButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    mListener.onAddressBookClick();
                }
            });

            // When the prefill button is hidden, no listener is attached and its icon is left as
            // it is.
            btnH.mPrefillPassengersButton.setVisibility(showPrefillButton ? View.VISIBLE : View.GONE);

            if (showPrefillButton) {
                btnH.mPrefillPassengersButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Context context = view.getContext();
                        // state is the new value: the opposite of what is stored now.
                        boolean state = !getPrefillFunctionState();
                        if (prefillToast != null) {
                            prefillToast.cancel();
                        }
                        // The message names the new state, using the active or inactive label.
                        prefillToast = Toast.makeText(context, context.getString(R.string.prefill_passenger_toast_message, context.getString(state ? R.string.prefill_active : R.string.prefill_inactive)), Toast.LENGTH_LONG);
                        prefillToast.show();

                        SharedPreferences.Editor editor = RecorridoApp.getPreferences().edit();
                        // Stored as the string "true" or "false", which getPrefillFunctionState
                        // parses back.
                        editor.putString("prefill_passengers", String.valueOf(state));
                        editor.commit();
                        // The clicked view is the prefill RelativeLayout itself, so its icon is
                        // switched to match the new state.
                        initPrefillBtnIcon((RelativeLayout) view, state);
                    }
                });
                // The icon is set from the stored flag on each bind, so it stays correct after
                // recycling.
                initPrefillBtnIcon(btnH.mPrefillPassengersButton, getPrefillFunctionState());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isTraveler(position))
            return TRAVELER;

        return BUTTONS;
    }

    private boolean isTraveler(int position) {
        // The last position is the button row; with an empty dataset the count is 1, so position 0
        // is the buttons.
        return position < getItemCount() - 1;
    }

    private boolean getPrefillFunctionState() {
        // A missing key defaults to "true", so prefill stays on until toggled; Boolean parsing
        // treats any string other than "true" (ignoring case) as false.
        return new Boolean(RecorridoApp.getPreferences().getString("prefill_passengers", "true"));
    }

    private void initPrefillBtnIcon(RelativeLayout prefillButton, boolean prefillState) {
        // The button's first child must be an ImageView, or the cast throws.
        int imageDrawable = prefillState ? R.drawable.ic_prefill_traveler_on : R.drawable.ic_prefill_traveler_off;
        ((ImageView) prefillButton.getChildAt(0)).setImageResource(imageDrawable);
    }

    // Dataset size plus the trailing buttons row (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size() + 1;
    }

    public long getSelectedTravelerDBID() {
        return selectedTravelerDBID;
    }

    public void setSelectedTravelerDBID(long selectedTravelerDBID) {
        this.selectedTravelerDBID = selectedTravelerDBID;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Long> getSelectedTravelerDBIDs() {
        return selectedTravelerDBIDs;
    }

    /**
     * The given list is stored as is, so later changes the caller makes to it affect the next
     * bind.
     */
    public void setSelectedTravelerDBIDs(List<Long> selectedTravelerDBIDs) {
        this.selectedTravelerDBIDs = selectedTravelerDBIDs;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mNameTextView;
        public TextView mSubTextView;
        public LinearLayout mContainer;
        public SwipeLayout mSwipeLayout;
        public LinearLayout mDeleteButton;

        public ViewHolder(View v) {
            super(v);
            mNameTextView = (TextView) v.findViewById(R.id.nameText);
            mSubTextView = (TextView) v.findViewById(R.id.subText);
            mContainer = (LinearLayout) v.findViewById(R.id.rowContainer);
            mSwipeLayout = (SwipeLayout) v.findViewById(R.id.swipeLayout);
            mDeleteButton = (LinearLayout) v.findViewById(R.id.bottom_wrapper);
        }
    }

    /**
     * Takes effect the next time the button row is bound.
     */
    public void setShowPrefillButton(boolean showPrefillButton) {
        this.showPrefillButton = showPrefillButton;
    }

    public static class ButtonViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout mNewButton;
        public RelativeLayout mAddressButton;
        public RelativeLayout mPrefillPassengersButton;

        public ButtonViewHolder(View v) {
            super(v);
            mNewButton = (RelativeLayout) v.findViewById(R.id.btn_new);
            mAddressButton = (RelativeLayout) v.findViewById(R.id.btn_address);
            mPrefillPassengersButton = (RelativeLayout) v.findViewById(R.id.btn_prefill_passengers);
        }
    }

    /**
     * Chooses which of the two selection fields onBindViewHolder compares against.
     */
    public void setMarkSinglePerson(boolean markSinglePerson) {
        this.markSinglePerson = markSinglePerson;
    }

}
