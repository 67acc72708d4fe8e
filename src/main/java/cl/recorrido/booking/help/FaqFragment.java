/*
 * Builds the FAQ screen's list from a cached Faq object. init sets up the toolbar, a vertical
 * layout and an empty adapter. Each onResume calls getFaq, which reads the cache, flattens the
 * nested JSON into FaqRow entries with recurseFaq, and passes them to drawFaq. drawFaq swaps in a
 * new FaqAdapter, but only while the fragment is visible. Flattening is depth-first: a section's
 * title row comes first, then the rows of its nested sections, then its own question rows.
 * FaqFragment_ fills the view and service fields and moves getFaq to a background thread.
 */
package cl.recorrido.booking.help;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.cache.CachedDataProvider;
import cl.recorrido.booking.models.Faq;
import cl.recorrido.booking.util.Strings;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class FaqFragment extends BaseFragment {
    /**
     * When false, a title overwrites a directly preceding title row instead of adding its own row,
     * and new title rows are built without a depth.
     */
    private static boolean SHOW_ALL_TITLES = true; // used to show all titles deep levels

    String title;

    FrameLayout progressBar;

    RecyclerView faqList;

    public CachedDataProvider cachedDataProvider;

    /**
     * Orders question rows by question text using String.compareTo, which is case-sensitive, so
     * "B?" sorts before "a?". Rows with a null question go last: comparing null with "x" returns
     * 1.
     */
    private final Comparator<FaqRow> comparator = new Comparator<FaqRow>() {
        @Override
        public int compare(FaqRow firstRow, FaqRow secondRow) {
            if ((firstRow.getQ() == null) && (secondRow.getQ() == null)) {
                return 0;
            } else if ((firstRow.getQ() == null) && (secondRow.getQ() != null)) {
                return 1;
            } else if ((firstRow.getQ() != null) && (secondRow.getQ() == null)) {
                return -1;
            }

            return firstRow.getQ().compareTo(secondRow.getQ());
        }
    };

    /**
     * Called from onViewChanged once the view fields are bound. Setting an empty adapter gives the
     * list an adapter before any data arrives.
     */
    public void init() {
        initToolbar(title);

        faqList.setHasFixedSize(false);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        faqList.setLayoutManager(mLayoutManager);

        FaqAdapter faqAdapter = new FaqAdapter(new ArrayList<FaqRow>());
        faqList.setAdapter(faqAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();

        getFaq();
    }


    //region FAQ

    public void getFaq() {
        // The cache read sits between the progress toggles; parsing runs on whatever thread calls
        // this method.
        visibleProgress(true);
        ArrayList<FaqRow> myDataset = parseFaq(cachedDataProvider.get(Faq.class));
        visibleProgress(false);
        drawFaq(myDataset);
    }

    public void drawFaq(ArrayList<FaqRow> myDataset) {
        // If the fragment is not visible when the data is ready, the list keeps its previous
        // adapter until the next onResume.
        if (isVisible()) {
            // specify an adapter
            FaqAdapter faqAdapter = new FaqAdapter(myDataset);
            faqList.setAdapter(faqAdapter);
        }
    }

    public ArrayList<FaqRow> parseFaq(Faq faq) {

        ArrayList<FaqRow> myDataset = new ArrayList<FaqRow>();

        // A missing Faq or a missing root object gives an empty list, so an empty adapter is
        // shown.
        if (faq != null && faq.getFaq() != null) {
            recurseFaq(faq.getFaq(), myDataset, 1);
        }

        return myDataset;
    }

    /**
     * Every entry except "title" must be a JSON object, or getAsJsonObject throws. An object with
     * both "q" and "a" becomes a question row held in thisList. Any other object is a subsection
     * that is recursed into at once at deep + 1, so its rows come before this level's question
     * rows. For example, {title:"Help", s:{title:"Pay", x:{q,a}}, y:{q,a}} gives "Help"(1),
     * "Pay"(2), then x, then y.
     */
    public void recurseFaq(JsonObject jsonObject, ArrayList<FaqRow> myDataset, int deep) {
        boolean orderList = false;
        // Sorting applies only to a section whose title contains this marker, and only to that
        // section's own question rows, not to nested ones.
        if (jsonObject.has("title")) {
            // check the order
            if (jsonObject.get("title") != null && Strings.notEmpty(jsonObject.get("title").getAsString()) &&
                    jsonObject.get("title").getAsString().contains("bus-operators-contact-data")) {
                orderList = true;
            }

            // add as row title
            if (SHOW_ALL_TITLES) {
                myDataset.add(new FaqRow(jsonObject.get("title").getAsString(), deep));
            }

            if (!SHOW_ALL_TITLES) {
                // add the title to the last row, if this is possible
                if (isLastRowTitle(myDataset)) {
                    myDataset.get(myDataset.size() - 1).setTitle(jsonObject.get("title").getAsString());
                } else {
                    myDataset.add(new FaqRow(jsonObject.get("title").getAsString()));
                }
            }
        }

        ArrayList<FaqRow> thisList = new ArrayList<FaqRow>();

        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            if (!entry.getKey().equals("title")) {
                JsonObject jsonElement = entry.getValue().getAsJsonObject();

                if (jsonElement.has("q") && jsonElement.has("a")) {
                    // add as row Q&A
                    thisList.add(new FaqRow(jsonElement.get("q").getAsString(), jsonElement.get("a").getAsString()));
                } else {
                    recurseFaq(jsonElement, myDataset, deep + 1);
                }
            }
        }

        if (orderList) {
            // order the list
            Collections.sort(thisList, comparator);
        }

        // Question rows are appended after all subsections have been added.
        myDataset.addAll(thisList);
    }

    /**
     * Tells whether the last row is a title, so a new title can be merged into it; an empty list
     * returns false.
     */
    protected boolean isLastRowTitle(ArrayList<FaqRow> faqRow) {
        if (faqRow.size() == 0) {
            return false;
        }

        return (faqRow.get(faqRow.size() - 1).getTitle() != null);
    }

    //endregion

    @Override
    public boolean isDrawerUsed() {
        return false;
    }

    /**
     * Skips the toggle when the fragment is not visible, because progressBar may not be bound
     * then.
     */
    protected void visibleProgress(boolean visibility) {
        if (isVisible()) {
            progressBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }


}
