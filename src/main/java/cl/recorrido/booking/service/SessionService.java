package cl.recorrido.booking.service;

import cl.recorrido.booking.models.AssociateWithCurrentUser;
import cl.recorrido.booking.models.UserInfo;
import cl.recorrido.booking.models.UserProfile;
import cl.recorrido.booking.profile.TravelerManager;
import cl.recorrido.booking.search.service.AuthentificationSetvice;
import cl.recorrido.booking.util.ComplitedHandler;

public class SessionService {
    public RecorridoAPIService apiService;
    public AuthentificationSetvice authService;
    public UserInfo userInfo;
    public TravelerManager travelerManager;
    private final String TAG = getClass().getName();
    private int queue = 0;


    /* PUBLIC */

    public void loadUserData(ComplitedHandler complitedHandler) {
        // complited must run four times before the handler fires: once from each of the three
        // steps below and once at the end of this method.
        queue = 4;     // Sum of methods in this function which must be finished before the handler is notified
        userInfo.setProfile(apiService.doGet(UserProfile.class));
        userInfo.fillNullValues();
        associateWithCurrentUser(complitedHandler);
        loadAndParseAvatar(complitedHandler);
        syncTravelers(complitedHandler);
        complited(complitedHandler);
    }

    protected void associateWithCurrentUser(ComplitedHandler complitedHandler) {
        apiService.doPost(AssociateWithCurrentUser.class);
        complited(complitedHandler);
    }


    protected void loadAndParseAvatar(ComplitedHandler complitedHandler) {
        userInfo.loadAndParseAvatar();
        complited(complitedHandler);
    }

    protected void syncTravelers(ComplitedHandler complitedHandler) {
        // The handler is also given to travelerManager, on top of the count kept here.
        travelerManager.syncTravelers(complitedHandler);
        complited(complitedHandler);
    }


    /* PRIVATE */
    private synchronized void complited(ComplitedHandler complitedHandler) {
        // The handler is called once, on whichever thread makes the last decrement (the steps run
        // on three threads, hence synchronized: a lost decrement would leave the splash waiting).
        queue--;
        if (queue == 0) {
            complitedHandler.requestComplited(null);
        }
    }
}
