/*
 * Shows a flat list of FaqRow entries in a RecyclerView with two kinds of row: headings and
 * question/answer pairs. A row counts as a heading when its title is non-null. getItemViewType
 * reports that as TITLE or QA, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder casts the holder back using the same test, so the test must stay the same in
 * both places. Heading rows take a text style from their level. Question rows render HTML text and
 * toggle their answer on tap, keeping the expanded flag on the FaqRow so the state survives view
 * recycling.
 */
package cl.recorrido.booking.help;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.R;

import java.util.ArrayList;

public class FaqAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference from the constructor; every position lookup reads this list, so its order
     * is the display order.
     */
    private ArrayList<FaqRow> mDataset;
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder; they only need
     * to differ from each other.
     */
    public static int TITLE = 1;
    public static int QA = 2;

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView mRowTitle;
        public TitleViewHolder(View v) {
            super(v);
            mRowTitle = (TextView) v.findViewById(R.id.rowTitle);
        }
    }

    /**
     * Holder for question rows; drawExpanded keeps exactly one of the two arrow icons visible, and
     * mRowClickable is the view that receives the tap.
     */
    public static class QAViewHolder extends RecyclerView.ViewHolder {
        public TextView mRowQ;
        public TextView mRowA;
        public ImageView mIconExpanded;
        public ImageView mIconClosed;

        public View mRowClickable;

        public QAViewHolder(View v) {
            super(v);
            mRowQ = (TextView) v.findViewById(R.id.rowQ);
            mRowA = (TextView) v.findViewById(R.id.rowA);
            mIconExpanded = (ImageView)v.findViewById(R.id.expandArrow);
            mIconClosed = (ImageView)v.findViewById(R.id.closeArrow);
            mRowClickable = v.findViewById(R.id.rowClickable);
        }
    }

    public FaqAdapter(ArrayList<FaqRow> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {

        RecyclerView.ViewHolder vh;

        // Any viewType other than TITLE falls through to the question/answer layout.
        if (viewType == TITLE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.faq_title_row, parent, false);
            vh = new FaqAdapter.TitleViewHolder(v);
        }
        else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.faq_qa_row, parent, false);
            vh = new FaqAdapter.QAViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHolder, final int position) {
        final FaqRow item = mDataset.get(position);

        // The casts below are only valid because isTitle gives the same answer here as
        // getItemViewType gave when this holder was created.
        if (isTitle(position)) {
            TitleViewHolder holder = (TitleViewHolder)itemHolder;
            holder.mRowTitle.setText(Html.fromHtml(item.getTitle()));

            // The level is the nesting depth set by FaqFragment.recurseFaq, starting at 1 for the
            // root. For example, a section two objects below the root has level 3 and gets
            // FaqTitle3. Every level of 5 or more shares FaqTitle5.
            switch (item.getTitleLevel()) {
                case 1:
                    // big title
                    holder.mRowTitle.setTextAppearance(holder.mRowTitle.getContext(), R.style.FaqTitle1);
                    break;

                case 2:
                    // title
                    holder.mRowTitle.setTextAppearance(holder.mRowTitle.getContext(), R.style.FaqTitle2);
                    break;

                case 3:
                    // small title
                    holder.mRowTitle.setTextAppearance(holder.mRowTitle.getContext(), R.style.FaqTitle3);
                    break;

                case 4:
                    // very small title
                    holder.mRowTitle.setTextAppearance(holder.mRowTitle.getContext(), R.style.FaqTitle4);
                    break;

                default:
                    holder.mRowTitle.setTextAppearance(holder.mRowTitle.getContext(), R.style.FaqTitle5);
            }
        }
        else {
            final QAViewHolder holder = (QAViewHolder)itemHolder;
            holder.mRowQ.setText(Html.fromHtml(item.getQ()));
            holder.mRowA.setText(Html.fromHtml(item.getA()));

            // Applies the stored state at once, because a recycled holder may still show the
            // previous row's visibility.
            drawExpanded(item, holder);

            // A new listener is set on every bind, capturing this item and holder. It flips the
            // flag on the model rather than on the view, so scrolling away and back keeps the
            // state.
            holder.mRowClickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setExpanded(!item.isExpanded());

                    drawExpanded(item, holder);
                }
            });
        }
    }

    /**
     * Expanded shows the answer and the close arrow and hides the expand arrow; collapsed does the
     * reverse.
     */
    public void drawExpanded(FaqRow row, QAViewHolder holder) {
        if (row.isExpanded()) {
            holder.mRowA.setVisibility(View.VISIBLE);
            holder.mIconExpanded.setVisibility(View.GONE);
            holder.mIconClosed.setVisibility(View.VISIBLE);
        }
        else {
            holder.mRowA.setVisibility(View.GONE);
            holder.mIconExpanded.setVisibility(View.VISIBLE);
            holder.mIconClosed.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isTitle(position)? TITLE : QA;
    }

    /**
     * Only the title is checked, so a row with a null title is treated as a question row even if
     * its question is also null.
     */
    private boolean isTitle(int position){
        return mDataset.get(position).getTitle() != null;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
