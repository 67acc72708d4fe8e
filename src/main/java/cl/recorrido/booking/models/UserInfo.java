/*
 * Holds the signed-in user's profile and keeps it in step with local preferences and the server. A
 * guest profile is read from Gson JSON stored under the "profile" preference, or else built from
 * defaults. fillNullValues patches missing fields from that guest profile and posts them when
 * anything changed. saveProfileRequest posts chosen groups of fields, replaces the profile with
 * the server's reply on success and then queues the avatar for caching. apiService and
 * cachedDataProvider are public fields filled by UserInfo_, and the methods that read profile need
 * setProfile or loadGuestProfile called first.
 */
package cl.recorrido.booking.models;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.cache.CachedDataProvider;
import cl.recorrido.booking.service.APIParamsHelper;
import cl.recorrido.booking.service.RecorridoAPIService;
import cl.recorrido.booking.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;

public class UserInfo {

    private UserProfile profile;

    public UserInfo() {
    }

    public UserProfile getProfile() {
        return profile;
    }

    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }

    public UserProfile getDefaultProfile() {
        UserProfile defaultProfile = new UserProfile();
        setDefaultValues(defaultProfile);
        return defaultProfile;
    }

    /**
     * Writes into the given object, not the held profile. The ME_TRAVELER_ID dbid makes Traveler's
     * comparator sort this entry first. Birthday and avatar are left unset.
     */
    public void setDefaultValues(UserProfile profile) {
        profile.setDbId(Traveler.ME_TRAVELER_ID);
        profile.setNationality("CL");
        profile.setFirstName("");
        profile.setLastName("");
        profile.setDocument("rut");
        profile.setIdentification("");
        profile.setEmail("");
        profile.setGender("0");
        profile.setCity("");
        profile.setAddress("");
        profile.setPhone("+56");
    }

    /**
     * profile must be non-null. The dbid is forced to ME_TRAVELER_ID even when nothing else
     * changes. A null nationality also overwrites document with the fallback value, even when
     * document was already set.
     */
    public void fillNullValues() {
        UserProfile defaultProfile = getGuestProfile();
        boolean updateProfile = false;

        profile.setDbId(Traveler.ME_TRAVELER_ID);
        if (profile.getNationality() == null) {
            profile.setNationality(defaultProfile.getNationality());
            profile.setDocument(defaultProfile.getDocument());
            updateProfile = true;
        }

        if (profile.getFirstName() == null) {
            profile.setFirstName(defaultProfile.getFirstName());
            updateProfile = true;
        }

        if (profile.getLastName() == null) {
            profile.setLastName(defaultProfile.getLastName());
            updateProfile = true;
        }

        if (profile.getDocument() == null) {
            profile.setDocument(defaultProfile.getDocument());
            updateProfile = true;
        }

        if (profile.getIdentification() == null) {
            profile.setIdentification(defaultProfile.getIdentification());
            updateProfile = true;
        }

        if (profile.getEmail() == null) {
            profile.setEmail(defaultProfile.getEmail());
            updateProfile = true;
        }

        if (profile.getGender() == null) {
            profile.setGender(defaultProfile.getGender());
            updateProfile = true;
        }

        // When the fallback is the default profile its birthday is still null, because
        // setDefaultValues never sets one. The flag is raised anyway, so a profile missing only
        // its birthday is posted on every call.
        if (profile.getBirthday() == null) {
            profile.setBirthday(defaultProfile.getBirthday());
            updateProfile = true;
        }

        if (profile.getCity() == null) {
            profile.setCity(defaultProfile.getCity());
            updateProfile = true;
        }

        if (profile.getAddress() == null) {
            profile.setAddress(defaultProfile.getAddress());
            updateProfile = true;
        }

        if (profile.getPhone() == null) {
            profile.setPhone(defaultProfile.getPhone());
            updateProfile = true;
        }

        // Sends the details and contact groups, never the avatar, and discards the returned
        // status.
        if (updateProfile) {
            saveProfileRequest(true, true, false);
        }

    }

    public RecorridoAPIService apiService;

    public CachedDataProvider cachedDataProvider;

    public void saveProfileLocally() {
        SharedPreferences.Editor editor = RecorridoApp.getPreferences().edit();
        editor.putString("profile", Utils.getGsonBuilder().toJson(profile));
        editor.apply();
    }

    /**
     * Returns null without posting when no session is active. Either flag adds first name, last
     * name and nationality. Details adds gender, email and birthday, and contact adds five more
     * fields, so (false, true, false) posts eight fields. The avatar is sent only with details, a
     * non-null avatar and uploadAvatar all present.
     */
    public APICallStatus saveProfileRequest(boolean saveUserDetails, boolean saveUserContact, boolean uploadAvatar) {
        if (apiService.isSessionActive()) {
            UserProfile tempProfile;
            APIParamsHelper helper = new APIParamsHelper();
            if (saveUserDetails || saveUserContact) {
                helper.addFormParam("user[first_name]", profile.getFirstName());
                helper.addFormParam("user[last_name]", profile.getLastName());
                helper.addFormParam("user[nationality]", profile.getNationality());
            }

            if (saveUserDetails) {
                helper.addFormParam("user[gender]", profile.getGender());
                helper.addFormParam("user[email]", profile.getEmail());
                helper.addFormParam("user[birthday]", profile.getBirthday());
            }

            if (saveUserContact) {
                helper.addFormParam("user[phone]", profile.getPhone());
                helper.addFormParam("user[address]", profile.getAddress());
                helper.addFormParam("user[city]", profile.getCity());
                helper.addFormParam("user[identification]", profile.getIdentification());
                helper.addFormParam("user[document]", profile.getDocument());
            }

            if (saveUserDetails && profile.getAvatar() != null && uploadAvatar) {
                helper.addFormParam("user[avatar]", profile.getAvatar());
            }

            tempProfile = apiService.doPost(UserProfile.class, helper.getParamsArray());
            tempProfile.setDbId(Traveler.ME_TRAVELER_ID);
            APICallStatus status = tempProfile.getStatus();
            // On failure the held profile is left unchanged and the status is still returned. On
            // success only the email is written to preferences; the full profile is not saved
            // locally here.
            if (status.isSuccessful()) {
                setProfile(tempProfile);
                loadAndParseAvatar();

                SharedPreferences.Editor editor = RecorridoApp.getPreferences().edit();
                editor.putString("email", profile.getEmail());
                editor.apply();
            }
            return status;
        }
        return null;
    }

    /**
     * Changes only the in-memory profile; nothing is saved until saveProfileLocally or
     * saveProfileRequest runs. Email, gender and birthday are left as they were.
     */
    public void applyTravelerChangesToProfile(Traveler traveler) {

        profile.setFirstName(traveler.getFirstName());
        profile.setLastName(traveler.getLastName());
        profile.setNationality(traveler.getNationality());
        profile.setDocument(traveler.getDocument());
        profile.setAddress(traveler.getAddress());
        profile.setCity(traveler.getCity());
        profile.setIdentification(traveler.getIdentification());
        profile.setPhone(traveler.getPhone());
    }

    public void loadGuestProfile() {
        setProfile(getGuestProfile());
    }

    /**
     * A stored profile takes priority over the defaults. If the key holds an empty string, Gson's
     * fromJson returns null.
     */
    public UserProfile getGuestProfile() {
        if (RecorridoApp.getPreferences().contains("profile")) {
            String profileString = RecorridoApp.getPreferences().getString("profile", "");
            return Utils.getGsonBuilder().fromJson(profileString, UserProfile.class);
        } else {
            return getDefaultProfile();
        }
    }

    /**
     * Compresses to PNG, which ignores the quality value, then encodes to Base64 without line
     * breaks. saveProfileRequest sends this string only when uploadAvatar is true.
     */
    public void saveAvatar(Bitmap in) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        in.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] data = bos.toByteArray();
        String photo = Base64.encodeToString(data, Base64.NO_WRAP);
        profile.setAvatar(photo);
    }

    /**
     * Only http or https avatars are cached, so a Base64 avatar from saveAvatar returns here
     * early. A query part is read as seconds: "x.png?1500" gives the URL x.png and a time of
     * 1500000 ms. A non-numeric query throws NumberFormatException, and with no query the current
     * time is used.
     */
    public void loadAndParseAvatar() {
        String urlString;
        Date lastModify;

        if (profile.getAvatar() == null) {
            return;
        }

        if (!profile.getAvatar().startsWith("http://") && !profile.getAvatar().startsWith("https://")) {
            return;
        }

        if (profile.getAvatar().contains("?")) {
            String[] tempSplit = profile.getAvatar().split("\\?");
            urlString = tempSplit[0];
            lastModify = new Date(Long.valueOf(tempSplit[1]) * 1000);
        } else {
            urlString = profile.getAvatar();
            lastModify = new Date();
        }

        cachedDataProvider.preLoadImage(urlString, lastModify);
    }

    /**
     * Strips any query so the lookup uses the same base URL that loadAndParseAvatar cached.
     * Returns null when the file is missing, and expects a non-null avatar.
     */
    public Bitmap getAvatarBitmap() {
        String fileName = profile.getAvatar().split("\\?")[0];
        File localFile = cachedDataProvider.getLocalImageFile(fileName);
        if (localFile.exists()) {
            return decodeSampledBitmapFromResource(localFile.getAbsolutePath(), Utils.dpToPx(100), Utils.dpToPx(100));
        }
        return null;
    }

    /**
     * Doubles the sample size while both halved sides, divided by it, still exceed the request.
     * For 1000x800 with 200x200 the halves are 500x400: at 1 both exceed, at 2 the height gives
     * 200, which is not above 200, so the result is 2.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * The first pass with inJustDecodeBounds only fills the dimensions without allocating pixels;
     * the second pass decodes at the chosen sample size.
     */
    private Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
