/*
 * Lets the user choose a stored traveler to fill one passenger slot. Before the fragment is shown,
 * the caller passes in the recepient, the related-passenger map, the selected database ids and the
 * marking mode through setters. renderTravelers sets the inherited adapter to mark either several
 * ids or the single recepient. onItemClick copies the chosen traveler into the recepient, copies
 * it on to linked passengers, and pops back.
 */
package cl.recorrido.booking.search.stuff.fragments;

import cl.recorrido.booking.db.JsonBaseTable;
import cl.recorrido.booking.models.Traveler;
import cl.recorrido.booking.profile.TravelerAdapter;
import cl.recorrido.booking.profile.TravelersFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectPersonFragment extends TravelersFragment {

    int position;
    protected String outboundTitle;
    /**
     * Changed in place by onItemClick, so the caller's own Traveler object receives the chosen
     * data.
     */
    private Traveler recepient;
    private List<Long> selectedTravelersDBIDs = new ArrayList<>();
    /**
     * Each key mirrors the passenger stored as its value, and links are matched by reference. It
     * must be set before any item click, because onItemClick reads it directly.
     */
    private Map<Traveler, Traveler> relatedPassengers;
    private boolean markSinglePerson;

    @Override
    public void init() {
        super.init();
        initToolbar(outboundTitle);
    }

    @Override
    public void onItemClick(Traveler traveler) {

        // The recepient is overwritten first, then copied into every key whose value is that same
        // object. Example: with map {B→A} and A as recepient, picking T copies T into A and then A
        // into B.
        copySelectedPerson(recepient , traveler);
        if(relatedPassengers.containsValue(recepient)) {
            for(Map.Entry<Traveler , Traveler> entry : relatedPassengers.entrySet()) {
                if(entry.getValue() == recepient) {
                    copySelectedPerson(entry.getKey() , recepient);
                }
            }
        }

        // Dropping the recepient as a key means that, after an explicit pick, it no longer mirrors
        // another passenger.
        if (relatedPassengers.containsKey(recepient))
            relatedPassengers.remove(recepient);

        // Pops back to this fragment's back-stack point, returning to the screen that opened it.
        getBaseActivity().popFragmentsToPoint(getBackstackPoint());
    }

    /**
     * Copies the name, the document fields, the dbId and the contact fields. The recepient is then
     * always flagged as a traveler, whatever the source's flag.
     */
    private void copySelectedPerson(Traveler recepient , Traveler selectedPerson) {
        recepient.setFirstName(selectedPerson.getFirstName());
        recepient.setLastName(selectedPerson.getLastName());

        recepient.setIdentification(selectedPerson.getIdentification());
        recepient.setDocument(selectedPerson.getDocument());
        recepient.setNationality(selectedPerson.getNationality());

        recepient.setDbId(selectedPerson.getDbId());
        recepient.setPhone(selectedPerson.getPhone());
        recepient.setAddress(selectedPerson.getAddress());
        recepient.setCity(selectedPerson.getCity());

        recepient.setIsTraveler(true);
    }

    @Override
    public String getFragmentBackstack() {
        return BACKSTACK_NULL;
    }

    @Override
    public void renderTravelers() {
        // list is null before the view fields are set and after the view is destroyed; the whole
        // render is skipped then.
        if(list != null) {
            super.renderTravelers();
            TravelerAdapter travelerAdapter = (TravelerAdapter) list.getAdapter();
            travelerAdapter.setShowPrefillButton(false);

            travelerAdapter.setMarkSinglePerson(markSinglePerson);
            // Several ids are marked when markSinglePerson is false; otherwise at most the
            // recepient's own id is marked.
            if(!markSinglePerson)
                travelerAdapter.setSelectedTravelerDBIDs(selectedTravelersDBIDs);
            else {
                // only a recepient already stored in the database can be marked
                if(recepient.getDbId() != JsonBaseTable.NEW_ENTRY)
                    travelerAdapter.setSelectedTravelerDBID(recepient.getDbId());
            }

        }
    }

    public void setRecepient(Traveler recepient) {
        this.recepient = recepient;
    }

    public void setRelatedPassengers(Map<Traveler, Traveler> relatedPassengers) {
        this.relatedPassengers = relatedPassengers;
    }

    public void setSelectedTravelersDBIDs(List<Long> selectedTravelersDBIDs) {
        this.selectedTravelersDBIDs = selectedTravelersDBIDs;
    }

    public void setMarkSinglePerson(boolean markSinglePerson) {
        this.markSinglePerson = markSinglePerson;
    }

    @Override
    public boolean isDrawerUsed() {
        return false;
    }
}
