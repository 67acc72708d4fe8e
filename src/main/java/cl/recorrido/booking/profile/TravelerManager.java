/*
 * Keeps the locally stored frequent travelers in step with the server's list and sends create,
 * update and delete requests for a single traveler. syncTravelers fetches the remote list into
 * remoteTravelers, matches local entries against it by id, and then inserts whatever remote
 * travelers are left. The single-traveler calls act only when the session is active and the user
 * is registered; otherwise they return null. RUT validation is a separate server call whose result
 * is returned as a boolean.
 */
package cl.recorrido.booking.profile;

import cl.recorrido.booking.db.DatabaseHelper;
import cl.recorrido.booking.models.RutValidation;
import cl.recorrido.booking.models.Traveler;
import cl.recorrido.booking.models.Travelers;
import cl.recorrido.booking.models.UpdateTraveler;
import cl.recorrido.booking.search.service.AuthentificationSetvice;
import cl.recorrido.booking.service.APIParamsHelper;
import cl.recorrido.booking.service.RecorridoAPIService;
import cl.recorrido.booking.util.ComplitedHandler;
import cl.recorrido.booking.wizard.AddFrequentTravelersFragment;

public class TravelerManager {
    public RecorridoAPIService apiService;
    public AuthentificationSetvice authService;
    public DatabaseHelper dbHelper;

    /**
     * Remote list filled by requestTravelers; syncTravelers removes matched entries, so afterwards
     * only travelers with no local copy remain.
     */
    private Travelers remoteTravelers;

    private void requestTravelers() {
        remoteTravelers = apiService.doGet(Travelers.class);
        // Fills null fields with defaults before the travelers are compared or cached.
        for (Traveler t : remoteTravelers.getFrequentTravelers()) {
            removeNulls(t);
        }
    }

    public void syncTravelers(ComplitedHandler remoteHandler) {
        // With no active session nothing is synced, but an AddFrequentTravelersFragment handler is
        // still completed below.
        if (apiService.isSessionActive()) {
            requestTravelers();
            // Example: local ids 5 and 7 plus a new entry, remote ids 5 and 9. Entry 5 is
            // overwritten by the remote data and dropped from the remote list, 7 is deleted, and
            // the new one is posted. Then 9 is inserted.
            for (Traveler t : dbHelper.travelers.getAllEntries()) {
                if (t.getId() != Traveler.NEW_TRAVELER_ID) {
                    Traveler rt = getRemoteTravelerById(t.getId());
                    if (rt != null) {// update cache for existing traveler
                        // Copies the local database id onto the remote object, so updateEntry
                        // changes the existing row instead of adding another.
                        rt.setDbId(t.getDbId());
                        dbHelper.travelers.updateEntry(rt);
                        remoteTravelers.getFrequentTravelers().remove(rt);
                    } else { // traveler no longer exists remotely
                        dbHelper.travelers.deleteEntry(t);
                    }
                } else {
                    // A traveler created offline still has NEW_TRAVELER_ID and is posted now; a
                    // failed post is reported by name through the handler, and the loop continues.
                    Traveler pt = postTraveler(t);
                    if (pt != null && !pt.getStatus().isSuccessful())
                        remoteHandler.showRequestError(t.getFirstName() + " "
                                + t.getLastName() + ": " + pt.getStatus().getMessage());
                }
            }
            for (Traveler t : remoteTravelers.getFrequentTravelers()) {
                dbHelper.travelers.insertEntry(t);
            }
        }
        // Only handlers of type AddFrequentTravelersFragment, or a subclass of it, get the
        // completion callback.
        if (AddFrequentTravelersFragment.class.isAssignableFrom(remoteHandler.getClass()))
            remoteHandler.requestComplited(null);
    }

    public Traveler postTraveler(Traveler traveler) {
        Traveler result = null;
        if (apiService.isSessionActive() && authService.isRegisteredUserSession()) {
            APIParamsHelper params = getApiParams(traveler);
            result = apiService.doPost(Traveler.class, params.getParamsArray());
            // On success the server's id is written to the local traveler and saved, so later puts
            // and deletes address the right record.
            if (result.getStatus().isSuccessful() ) {
                traveler.setId(result.getId());
                dbHelper.travelers.updateEntry(traveler);
            }
        }

        return result;
    }

    public Traveler putTraveler(Traveler traveler) {
        Traveler result = null;
        if (apiService.isSessionActive() && authService.isRegisteredUserSession()) {
            // A traveler that was never posted has no server id to update, so it is created
            // instead.
            if (traveler.getId() != Traveler.NEW_TRAVELER_ID) {
                APIParamsHelper params = getApiParams(traveler);
                result = apiService.doPut(UpdateTraveler.class,
                        new String[] {String.valueOf(traveler.getId())},
                        params.getParamsArray());
            } else {
                result = postTraveler(traveler);
            }
        }
        return result;
    }

    public Traveler deleteTraveler(Traveler traveler) {
        Traveler result = null;
        if (apiService.isSessionActive() && authService.isRegisteredUserSession()) {
            // Deletes only on the server, and only for travelers that have a server id; the local
            // entry is not changed.
            if (traveler.getId() != Traveler.NEW_TRAVELER_ID) {
                result = apiService.doDelete(UpdateTraveler.class,
                        new String[] {String.valueOf(traveler.getId())});
            }
        }
        return result;
    }

    public APIParamsHelper getApiParams(Traveler traveler) {
        // Form fields for post and put, keyed under frequent_traveler; address and city are not
        // sent.
        return new APIParamsHelper()
                .addFormParam("frequent_traveler[first_name]", traveler.getFirstName())
                .addFormParam("frequent_traveler[last_name]", traveler.getLastName())
                .addFormParam("frequent_traveler[nationality]", traveler.getNationality())
                .addFormParam("frequent_traveler[phone]", traveler.getPhone())
                .addFormParam("frequent_traveler[document]", traveler.getDocument())
                .addFormParam("frequent_traveler[identification]", traveler.getIdentification());
    }

    public boolean checkRUTValidity(String RUT) {
        // The RUT is trimmed before it is sent; a null argument throws NullPointerException.
        APIParamsHelper params = new APIParamsHelper().addFormParam("rut", RUT.trim());
        RutValidation validation = apiService.doPost(RutValidation.class, params.getParamsArray());
        return validation.isValidRut();
    }

    private Traveler getRemoteTravelerById(long id) {
        // Linear scan that returns the first traveler with the id, or null; remoteTravelers must
        // already be loaded.
        for(Traveler remote : remoteTravelers.getFrequentTravelers()) {
            if (remote.getId() == id) return remote;
        }
        return null;
    }

    /**
     * Fills each null field in place: for example, a traveler with no phone gets "+56" and one
     * with no document gets "rut". The same object is returned.
     */
    private Traveler removeNulls(Traveler traveler) {
        if (traveler.getFirstName() == null)
            traveler.setFirstName("");
        if (traveler.getLastName() == null)
            traveler.setLastName("");
        if (traveler.getNationality() == null)
            traveler.setNationality("CL");
        if (traveler.getPhone() == null)
            traveler.setPhone("+56");
        if (traveler.getAddress() == null)
            traveler.setAddress("");
        if (traveler.getCity() == null)
            traveler.setCity("");
        if (traveler.getDocument() == null)
            traveler.setDocument("rut");
        if (traveler.getIdentification() == null)
            traveler.setIdentification("");
        return traveler;
    }
}
