package cl.recorrido.booking.navdrawer;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.R;

public class NavDrawerAdapter extends RecyclerView.Adapter<NavDrawerAdapter.ViewHolder> {
    private SparseArray<NavDrawerItem> mDataset;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public ImageView mIconView;
        public RelativeLayout mContainer;
        public TextView mNewLabel;

        public ViewHolder(View v) {
            super(v);
            mTextView = (TextView) v.findViewById(R.id.rowText);
            mIconView = (ImageView) v.findViewById(R.id.rowIcon);
            mContainer = (RelativeLayout) v.findViewById(R.id.rowContainer);
            mNewLabel = (TextView) v.findViewById(R.id.newLabel);
        }
    }

    public NavDrawerAdapter(SparseArray<NavDrawerItem> myDataset) {
        mDataset = myDataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public NavDrawerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.nav_drawer_row, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Context context = holder.mTextView.getContext();
        NavDrawerItem item = mDataset.valueAt(position);
        holder.mTextView.setText(context.getResources().getString(item.getData().getLabel()));
        int iconResId = item.getData().getIcon();
        int textResId = R.style.DrawerRowText;

        if (item.getState() == NavDrawerItem.ACTIVE) {
            iconResId = item.getData().getIconActive();
            textResId = R.style.DrawerRowTextActive;
        }
        if (item.getState() == NavDrawerItem.DISABLED) {
            iconResId = item.getData().getIconDisabled();
            textResId = R.style.DrawerRowTextDisabled;
        }
        if (item.getState() == NavDrawerItem.HIGHLIGHTED) {
            textResId = R.style.DrawerRowTextHighlighted;
        }
        holder.mIconView.setImageResource(iconResId);

        holder.mTextView.setTextAppearance(context, textResId);

        if (item.getState() != NavDrawerItem.DISABLED && item.getState() != NavDrawerItem.ACTIVE) {
            holder.mContainer.setOnClickListener(item.getListener());
        } else {
            holder.mContainer.setOnClickListener(null);
        }

        if (item.isNew()){
            holder.mNewLabel.setVisibility(View.VISIBLE);
        } else {
            holder.mNewLabel.setVisibility(View.GONE);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
