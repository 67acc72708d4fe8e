/*
 * Shows the user's travelers in a RecyclerView and routes list events to the edit, create, delete
 * and contacts-import flows. refreshTravelers runs on each resume: it loads the saved travelers
 * from the database, sorts them by id and puts the user's own profile first, marked with
 * ME_TRAVELER_ID. Every change to the list rebuilds the adapter through renderTravelers. Deleting
 * removes the entry from the database, asks TravelerManager to delete it remotely, and then drops
 * it from the list. Contact import first asks PermissionsService for READ_CONTACTS, opens the
 * contacts picker on success, and on the result builds a Traveler from the contact's name, postal
 * and phone rows.
 */
package cl.recorrido.booking.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.common.HasGestureHintOverlay;
import cl.recorrido.booking.db.DatabaseHelper;
import cl.recorrido.booking.models.Traveler;
import cl.recorrido.booking.models.UserInfo;
import cl.recorrido.booking.service.PermissionsService;
import cl.recorrido.booking.util.settings.SettingSrv;

import java.util.ArrayList;
import java.util.Collections;

public class TravelersFragment extends BaseFragment implements TravelerEventListener, HasGestureHintOverlay, PermissionsService.OnPermissionResultCallback {

    /**
     * Bound from the layout once the view exists; it is null before that and after the view is
     * destroyed.
     */
    public RecyclerView list;

    public TravelerManager travelerManager;

    public PermissionsService permissionsService;

    /**
     * Backing list for the adapter; after refreshTravelers, index 0 holds the profile traveler.
     * Each refresh replaces the whole list.
     */
    public ArrayList<Traveler> travelers;

    public DatabaseHelper dbHelper;

    public UserInfo userInfo;

    public SettingSrv settingSrv;

    /**
     * Set from outside through setProfileFragment. onItemClick calls into it for the profile
     * entry, so it must be set before that entry can be clicked.
     */
    private ProfileFragment profileFragment;

    public void init() {
        list.setHasFixedSize(false);
        // init() only sets the layout manager; the adapter is attached later by renderTravelers.
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes changes saved by the edit and new-traveler screens show
        // when this screen returns.
        refreshTravelers();
    }

    public void refreshTravelers() {
        travelers = dbHelper.travelers.getAllEntries();
        // Sorting happens before the profile is inserted, so the profile stays first whatever its
        // id. Example: stored ids 7 and 3 sort to [3, 7], and the insert at 0 then gives [profile,
        // 3, 7].
        Collections.sort(travelers, Traveler.getComparatorById());

        Traveler meTraveler = userInfo.getProfile();
        // ME_TRAVELER_ID is how onItemClick tells the profile apart from stored travelers.
        meTraveler.setDbId(Traveler.ME_TRAVELER_ID);
        travelers.add(0, meTraveler);
        renderTravelers();
    }

    public void addTraveler(Traveler traveler) {
        // Appends without sorting, so a new entry stays last until the next refreshTravelers.
        travelers.add(traveler);
        renderTravelers();
    }

    public void deleteTraveler(Traveler traveler) {
        // remove matches by Traveler.equals. If nothing matches, the list is unchanged but is
        // still re-rendered.
        travelers.remove(traveler);
        renderTravelers();
    }

    public void renderTravelers() {
        // A new adapter is built on every change instead of updating the old one, with this
        // fragment as its event listener.
        TravelerAdapter adapter = new TravelerAdapter(travelers, this);
        list.setAdapter(adapter);
    }

    @Override
    public void onItemClick(Traveler traveler) {
        TravelerEditFragment fragment = new TravelerEditFragment_();
        // Only the profile entry triggers cancelChanges on the profile screen, which needs
        // setProfileFragment to have been called.
        if (traveler.getDbId() == Traveler.ME_TRAVELER_ID) {
            getProfileFragment().cancelChanges();
        }
        fragment.setTraveler(traveler);
        fragment.setTravelersFragment(this);
        replaceRootFragment(fragment);
    }

    @Override
    public void onItemDelete(Traveler traveler) {
        // Steps run in this order: the local database, then the remote delete (which
        // TravelersFragment_ runs in the background), then the in-memory list and the view.
        dbHelper.travelers.deleteEntry(traveler);
        deleteRemoteTraveler(traveler);
        deleteTraveler(traveler);
    }

    public void deleteRemoteTraveler(Traveler traveler) {
        travelerManager.deleteTraveler(traveler);
    }

    @Override
    public void onNewTravelerClick() {
        TravelerNewFragment fragment = new TravelerNewFragment_();
        fragment.setTravelersFragment(this);
        replaceRootFragment(fragment);
    }

    @Override
    public void onAddressBookClick() {
        // The outcome comes back through onSuccessfulResult, onFailResult or onCancelResult. The
        // message fills the contacts permission name into permission_missed.
        permissionsService.checkAndRequestPermission(this,
                Manifest.permission.READ_CONTACTS, getString(R.string.permission_missed, getString(R.string.contacts_permission)),
                getString(R.string.contacts_permission));
    }

    private void openAddressBook() {
        // The picker is limited to phone-type contact entries. Request code 1 is the one
        // onActivityResult checks for.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
        pickIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(pickIntent, 1);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // A cancelled pick or any other request code is ignored.
        if (reqCode == 1 && resultCode == Activity.RESULT_OK) {
            Traveler traveler = prepareTravelerFromContact(data);

            TravelerNewFragment fragment = new TravelerNewFragment_();
            fragment.setTraveler(traveler);
            fragment.setTravelersFragment(this);
            replaceRootFragment(fragment);
        }
    }

    public ProfileFragment getProfileFragment() {
        return profileFragment;
    }

    public void setProfileFragment(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    @Override
    public boolean isOvelayRequired() {
        // The hint shows until deactivateOvelay stores the key; only the key's presence is
        // checked, not its value.
        return !settingSrv.contains("is_show_travelers_hint");
    }

    @Override
    public void deactivateOvelay() {
        settingSrv.save("is_show_travelers_hint", Boolean.toString(true));
    }

    @Override
    public String getHintText() {
        return getResources().getString(R.string.travelers_gesture_hint);
    }

    @Override
    public String getFragmentBackstack() {
        return "backstack_none";
    }

    @Override
    public boolean isDrawerUsed() {
        return true;
    }

    @Override
    public void onSuccessfulResult() {
        // Opening the picker is deferred to here so it happens only after READ_CONTACTS is
        // granted.
        openAddressBook();
    }

    @Override
    public void onFailResult() {

    }

    @Override
    public void onCancelResult() {
        // Sends the user to the app's settings screen, where the permission can be granted by
        // hand.
        permissionsService.openAppSetting(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only PermissionsService's request code is acted on. Other codes are ignored.
        if(requestCode == PermissionsService.PERMISSIONS_REQUEST){
            if(permissionsService.isPermissionsAllowed(permissions, grantResults)){
                onSuccessfulResult();
            } else {
                onFailResult();
            }
        }
    }

    /**
     * Runs three queries for the picked contact: the name rows by display name, then the postal
     * and phone rows by the contact id read from the name row. The Traveler is returned even when
     * no row matches, with the missing fields left unset.
     */
    protected Traveler prepareTravelerFromContact(Intent data) {
        Traveler traveler = new Traveler();

        Uri uri = data.getData();
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        if (cursor.moveToFirst()) {
            String contactId = "";

            String nameFilter = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
            // Name rows are matched by MIME type and by the display name read from the picked row.
            // The rows are ordered by given name, and only the first is read.
            String numberWhere = ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + " = ? AND " +
                    ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + " = ?";
            String[] selectionArgs = new String[]{
                    nameFilter,
                    cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME_PRIMARY))};
            Cursor curName = getActivity().getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    numberWhere,
                    selectionArgs,
                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);

            if (curName.moveToFirst()) {
                String firstName = curName.getString(curName.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                String lastName = curName.getString(curName.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                traveler.setFirstName(firstName);
                traveler.setLastName(lastName);
                contactId = curName.getString(curName.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID));
            }
            curName.close();

            String addrFilter = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
            String whereNum = ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?";
            String[] params = new String[]{addrFilter, contactId};
            Cursor curAddr = getActivity().getContentResolver().query(
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                    null,
                    whereNum,
                    params,
                    ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY);

            // Only the first postal row, in country order, sets the street and city.
            if (curAddr.moveToFirst()) {
                String cityName = curAddr.getString(curAddr.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                String streetName = curAddr.getString(curAddr.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                traveler.setAddress(streetName);
                traveler.setCity(cityName);
            }
            curAddr.close();

            String phoneFilter = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
            String whereNumber = ContactsContract.CommonDataKinds.Phone.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
            String[] params2 = new String[]{phoneFilter, contactId};
            Cursor curPhone = getActivity().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    whereNumber,
                    params2,
                    ContactsContract.CommonDataKinds.Phone.NUMBER);

            // the last mobile number found wins
            while (curPhone.moveToNext()) {
                String number = curPhone.getString(curPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                int type = curPhone.getInt(curPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                // Rows of other types are skipped, so the phone stays unset when the contact has
                // no mobile number.
                if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                    traveler.setPhone(number);
                }
            }
            curPhone.close();
        }
        // The picked-contact cursor is closed whether or not it had a row.
        cursor.close();
        return traveler;
    }
}
