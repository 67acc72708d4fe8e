/*
 * Builds the cancellation-conditions screen. init reads the fragment arguments, flattens the
 * terms-and-conditions data and the bus operator info into an ordered list of Cancellation
 * entries, and binds that list to the RecyclerView. Marker strings such as headerBold and header2
 * go in as top-level data, so the parent holder draws them as section headers rather than
 * expandable entries. The terms, infos and rvList fields must be set before init runs.
 * CancellationFragment_ injects them and calls init once the views are bound.
 */
package cl.recorrido.booking.cancellation;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.models.Infos;
import cl.recorrido.booking.models.TermsAndConditions;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This fragment shows terms and conditions about conditions for cancellation.
 */
public class CancellationFragment extends BaseFragment {

    /**
     * To pass title argument to fragment.
     */
    public static final String ARGUMENT_TITLE = "title";
    /**
     * To pass headerText argument to fragment.
     */
    public static final String ARGUMENT_HEADERTEXT = "headerText";
    /**
     * To pass htmlText argument to fragment.
     */
    public static final String ARGUMENT_HTMLTEXT = "htmlText";
    /**
     * To pass cancellation argument to fragment.
     */
    public static final String ARGUMENT_CANCELLATION = "cancellation";
    /**
     * To pass refund argument to fragment.
     */
    public static final String ARGUMENT_REFUND = "refund";
    /**
     * To pass cancellationPolicies argument to fragment.
     */
    public static final String ARGUMENT_CANCEL_POLICIES = "cancellationPolicies";
    /**
     * To pass busOperatorIds argument to fragment.
     */
    public static final String ARGUMENT_BUS_OPRATORS_IDS = "busOperatorIds";

    public RecyclerView rvList;

    public TermsAndConditions terms;
    public Infos infos;


    /**
     * Expects a non-null arguments bundle that carries the bus operator id array. When that key is
     * absent, getLongArray returns null and the length check throws.
     */
    public void init(){
        Bundle arguments = getArguments();
        String title = arguments.getString(ARGUMENT_TITLE);
        // Initializing toolbar.
        initToolbar(title);

        List<Cancellation> items = new ArrayList<>();
        // Marker rows get an empty child string. The parent holder maps each marker to a header
        // title.
        items.add(new Cancellation("headerBold", ""));
        items.add(new Cancellation("header2", ""));
        Set<String> keys = terms.getCancellation().keySet();
        for (String s : keys) {
            // Each value of the cancellation map is cast to JsonArray, so every value must be a
            // JSON array whose elements can be read as strings.
            JsonArray jsonArray = (JsonArray) terms.getCancellation().get(s);
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < jsonArray.size(); i++) {
                stringBuffer.append(jsonArray.get(i).getAsString());
                // The separator goes only between elements. For example, ["a","b","c"] becomes
                // "a<br><br>b<br><br>c", one element gives that element alone, and an empty array
                // gives "".
                if ((i + 1) < jsonArray.size()) {
                    stringBuffer.append("<br><br>");
                }
            }
            items.add(new Cancellation(s, stringBuffer.toString()));
        }
        items.add(new Cancellation("header3", ""));
        String refund = terms.getRefund();
        // The refund row takes its title from a string resource and uses the refund text from the
        // terms as its child.
        items.add(new Cancellation(getResources().getString(R.string.cancel_el_reembolso), refund));

        long[] busOperatorIdsl = arguments.getLongArray(ARGUMENT_BUS_OPRATORS_IDS);
        // The per-operator header is added only when at least one operator id was passed. An empty
        // array skips the whole section.
        if (busOperatorIdsl.length != 0) {
            items.add(new Cancellation("header4", ""));
            for (long busOperatorId : busOperatorIdsl) {
                // The policy is looked up by the operator id written as a decimal string, for
                // example 42 becomes "42". A null description is later shown as empty text by the
                // child holder.
                String descr = (String) terms.getCancellationPolicies().get(String.valueOf(busOperatorId));
                items.add(new Cancellation(infos.getBusOperatorById(busOperatorId).getOfficialName(), descr));
            }
        }

        CancellationContent adapter = new CancellationContent(items);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvList.setAdapter(adapter);
    }

}
