/*
 * Lets the user view and edit their profile (names, birth date, gender, nationality, email,
 * avatar) plus a locally stored header background, then save or revert the edits. Fields are
 * filled from userInfo's profile in reloadProfile, which also clones that profile into
 * previousProfile so cancelChanges can restore it. Any edit enables the save and cancel buttons;
 * saveProfile copies the fields back into the profile and sends it through background methods when
 * a session is active. Picking the avatar or background first asks for the storage permission,
 * then opens a picker whose result is decoded in onActivityResult. Leaving the fragment normally
 * reverts unsaved edits in onPause, unless openCamera has cleared cancelOnPause.
 */
package cl.recorrido.booking.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.annotations.FirebaseAnalyticsEvent;
import cl.recorrido.booking.annotations.Validated;
import cl.recorrido.booking.login.LoginAct_;
import cl.recorrido.booking.models.APICallStatus;
import cl.recorrido.booking.models.Infos;
import cl.recorrido.booking.models.Nationality;
import cl.recorrido.booking.models.UserInfo;
import cl.recorrido.booking.models.UserProfile;
import cl.recorrido.booking.service.PermissionsService;
import cl.recorrido.booking.util.Constants;
import cl.recorrido.booking.util.FontsOverride;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.settings.SettingSrv;
import cl.recorrido.booking.util.ui.Validator;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@EFragment(R.layout.activity_profile)
@FirebaseAnalyticsEvent(R.string.fa_event_user_account)
public class ProfileFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener,
        PermissionsService.OnPermissionResultCallback
{
    /**
     * The display pattern is locale-dependent while the stored pattern is fixed, e.g. "1990-03-05"
     * stored, shown as "5 March 1990" in an English locale.
     */
    private static final String dateFormat = "d MMMM yyyy";
    private static final String storedDateFormat = "yyyy-MM-dd";
    private static final String DATEPICKER_TAG = "birthday_datepicker";

    /**
     * Static, so every instance shares this calendar; onDateSet overwrites it with each picked
     * date.
     */
    private static final Calendar dataPickerCalendar = Calendar.getInstance();

    /**
     * Initialized when the class loads, so RecorridoApp.getInstance() must already return the app;
     * the background image lives in this single PNG in the app's files directory.
     */
    private static File userBgFile = new File(RecorridoApp.getInstance().getFilesDir().getAbsolutePath() + "/userbg.png");

    /**
     * Avatar picked but not yet saved; saveProfile hands it to userInfo and cancelChanges discards
     * it.
     */
    private Bitmap tempAvatar;
    private DatePickerDialog dpd;

    @ViewById(R.id.profile_picture)
    CircleImageView profilePicture;

    @ViewById(R.id.profile_picture_icon)
    ImageView profilePictureIcon;

    @ViewById(R.id.profile_picture_overlay)
    CircleImageView profilePictureOverlay;

    @ViewById(R.id.profile_background_picture)
    ImageView profileBackgroundPicture;

    @ViewById(R.id.user_name)
    EditText userName;

    @ViewById(R.id.user_last_name)
    EditText userLastName;

    @ViewById(R.id.user_birth_date)
    @Validated
    EditText userBirthDate;

    @ViewById(R.id.user_sex)
    Spinner userSex;

    @ViewById(R.id.user_nationality)
    Spinner userNationality;

    @ViewById(R.id.user_mail)
    @Validated(email=true)
    EditText userMail;

    @ViewById(R.id.save_btn)
    Button saveBtn;

    @ViewById(R.id.cancel_btn)
    Button cancelBtn;

    @ViewById(R.id.password)
    Button passwordBtn;

    @ViewById(R.id.progress_bar)
    FrameLayout progressBar;

    /**
     * Gates saveProfile and cancelProfile; the button alpha (1 or 0.4) only mirrors this flag.
     */
    private boolean saveCancelEnabled = false;
    /**
     * When false, the next onPause keeps edits and the next onResume skips reloading, then sets it
     * back to true.
     */
    private boolean cancelOnPause = true;
    private static int AFTER_PERMISSION_CAMERA = 1;
    private static int AFTER_PERMISSION_BG = 2;
    /**
     * Holds AFTER_PERMISSION_CAMERA or AFTER_PERMISSION_BG so onSuccessfulResult knows which
     * picker to open once the permission is granted.
     */
    private int afterPermission;

    @Bean
    public UserInfo userInfo;

    @Bean
    public SettingSrv settingSrv;

    @Bean
    public Infos infos;

    @Bean
    public PermissionsService permissionsService;

    /**
     * Snapshot cloned at the end of each reloadProfile; cancelChanges puts it back into userInfo.
     */
    private UserProfile previousProfile;
    /**
     * Must be set through setTravelersFragment before a save finishes, because afterProfileSaved
     * calls it.
     */
    private TravelersFragment travelersFragment;

    @AfterViews
    public void init(){
        // List Spinner Adapter al Sex.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.sex,
                R.layout.spinner_entry_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        userSex.setAdapter(adapter);

        // Inicializa el Datepicker
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The picker starts on today's date; reloadProfile moves it to the stored birthday when
        // one parses.
        dpd = DatePickerDialog.newInstance(
                (DatePickerDialog.OnDateSetListener) this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                FontsOverride.get(getActivity(), "Roboto-Medium"),
                false
        );

        dpd.setAccentColor(getActivity().getResources().getColor(R.color.primary));
        dpd.dismissOnPause(true);

        // Buttons start disabled; they only enable after a user edit.
        disableSaveCancel();

        // One watcher for the three text fields; since setText also fires it, reloadProfile ends
        // with disableSaveCancel to undo the enabling.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                enableSaveCancel();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        };

        userName.addTextChangedListener(textWatcher);
        userLastName.addTextChangedListener(textWatcher);
        userMail.addTextChangedListener(textWatcher);

        userSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Android fires onItemSelected once after the adapter is set; the null tag marks
                // that first call, which only sets the tag, so only later selections enable save
                // and cancel. reloadProfile clears the tag before a programmatic setSelection for
                // the same reason.
                if(userSex.getTag() != null) {
                    enableSaveCancel();
                } else {
                    userSex.setTag(1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Inicializa el spinner de Nacionalidad
        if(infos.getNationalities() != null && !infos.getNationalities().isEmpty()){
            // The nationality spinner only gets an adapter and listener when infos has at least
            // one nationality.
            NationalitiesSpinnerAdapter nationalitiesAdapter = new NationalitiesSpinnerAdapter(getActivity(),
                    R.layout.spinner_entry_item, infos.getNationalities());
            userNationality.setAdapter(nationalitiesAdapter);

            userNationality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if(userNationality.getTag() != null){
                        enableSaveCancel();
                    } else {
                        userNationality.setTag(1);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) { }
            });
        }

        // The hint overlay belongs to the activity's layout and is shown only to users without a
        // session who have not yet tapped "later".
        if(!apiService.isSessionActive() && !settingSrv.contains("is_show_signup_hint")) {
            final LinearLayout signupHintOverlay = (LinearLayout) getActivity().findViewById(R.id.signup_hint_overlay);
            signupHintOverlay.setVisibility(View.VISIBLE);

            Button registerBtn = (Button) signupHintOverlay.findViewById(R.id.register_btn);
            Button loginBtn = (Button) signupHintOverlay.findViewById(R.id.login_btn);
            TextView laterBtn = (TextView) signupHintOverlay.findViewById(R.id.later_btn);

            registerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    signupHintOverlay.setVisibility(View.GONE);
                    LoginAct_.intent(getBaseActivity()).isItToRegister(true).start();
                }
            });

            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    signupHintOverlay.setVisibility(View.GONE);
                    LoginAct_.intent(getBaseActivity()).isItToRegister(false).start();
                }
            });

            laterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Storing the key makes the check above skip the hint on later visits;
                    // register and login only hide it.
                    settingSrv.save("is_show_signup_hint", Boolean.toString(true));
                    signupHintOverlay.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onResume() {
        // A normal resume re-reads the profile; a resume after openCamera keeps the user's pending
        // edits instead.
        if(cancelOnPause){
            reloadProfile();
        } else {
            cancelOnPause = true;
        }

        if(apiService.isSessionActive()){
            passwordBtn.setVisibility(View.VISIBLE);
        } else {
            passwordBtn.setVisibility(View.GONE);
        }

        // Reloaded on every resume so a background written in onActivityResult appears.
        loadUserBg();

        super.onResume();
    }

    @Override
    public void onPause() {
        // Leaving the fragment discards unsaved edits unless a picker was opened by openCamera.
        if(cancelOnPause) {
            cancelChanges();
        }

        super.onPause();
    }

    /**
     * Copies the current profile into the controls, resets the buttons and takes a fresh snapshot
     * for cancel.
     */
    public void reloadProfile(){
        // Fill up controls with user profile data.
        userName.setText(userInfo.getProfile().getFirstName());
        userLastName.setText(userInfo.getProfile().getLastName());

        if(Strings.notEmpty(userInfo.getProfile().getBirthday())){
            try {
                Calendar cb = Calendar.getInstance();
                // Parses the stored yyyy-MM-dd value, shows it with the display pattern and moves
                // the picker there; e.g. "1990-03-05" gives MONTH 2, because Calendar months start
                // at 0. Any failure clears the field.
                cb.setTime(new SimpleDateFormat(storedDateFormat, Constants.LOCALE_ES).parse(userInfo.getProfile().getBirthday()));
                userBirthDate.setText(new SimpleDateFormat(dateFormat, RecorridoApp.currentLocale).format(cb.getTime()));
                dpd.initDate(cb.get(Calendar.YEAR), cb.get(Calendar.MONTH), cb.get(Calendar.DAY_OF_MONTH));
            } catch (Exception e){
                Log.e("Error parsing date", "Date format could not be parsed. " + e.getMessage());
                userBirthDate.setText("");
            }
        } else {
            userBirthDate.setText("");
        }

        // Gender is stored as the spinner position in string form, e.g. "1" selects the second
        // entry; the tag is cleared so this programmatic change does not enable saving.
        if(userSex.getSelectedItemPosition() != Integer.valueOf(userInfo.getProfile().getGender())){
            userSex.setTag(null);
            userSex.setSelection(Integer.valueOf(userInfo.getProfile().getGender()));
        }

        // Only reselects when the stored code differs from the current selection, again clearing
        // the tag first.
        if(!userInfo.getProfile().getNationality().equals(
                ((Nationality) userNationality.getSelectedItem()).getCode())) {
            userNationality.setTag(null);
            setNationalityByCode(userInfo.getProfile().getNationality());
        }

        userMail.setText(userInfo.getProfile().getEmail());

        // The placeholder drawable and overlay icon are shown unless both an avatar value and a
        // decoded bitmap exist.
        if(userInfo.getProfile().getAvatar() != null && userInfo.getAvatarBitmap() != null){
            profilePicture.setImageBitmap(userInfo.getAvatarBitmap());
            profilePictureOverlay.setVisibility(View.GONE);
            profilePictureIcon.setVisibility(View.GONE);
        } else {
            profilePicture.setImageDrawable(getResources().getDrawable(R.drawable.chauffeur));
            profilePictureOverlay.setVisibility(View.VISIBLE);
            profilePictureIcon.setVisibility(View.VISIBLE);
        }

        getBaseActivity().showUserData();
        // Must come after the setText calls above, since each of them triggered the text watcher.
        disableSaveCancel();
        try {
            // If cloning throws, previousProfile keeps its earlier value.
            previousProfile = userInfo.getProfile().clone();
        } catch (CloneNotSupportedException e) {
            Log.e("Error assigning a value to previousProfile.", "Could not clone profile. " + e.getMessage());
        }
    }

    /**
     * Linear scan of the adapter for a matching code; with no match, position stays 0 and the
     * first nationality is selected.
     */
    protected void setNationalityByCode(String code){
        int position = 0;

        for(int index = 0; index < userNationality.getAdapter().getCount(); index++) {
            if(((Nationality) userNationality.getAdapter().getItem(index)).getCode().equals(code)){
                position = index;
                break;
            }
        }

        userNationality.setSelection(position);
    }

    @Click
    public void changeProfilePicture() {
        // Only records the target; the picker opens from onSuccessfulResult once the storage
        // permission is granted.
        afterPermission = AFTER_PERMISSION_CAMERA;

        permissionsService.checkAndRequestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                getString(R.string.general_permissions_missed),
                getString(R.string.storage_permission));
    }

    public void openCamera(){
        // Cleared so the pause caused by the chooser does not revert edits made before picking.
        cancelOnPause = false;

        final Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);

        // First try from the gallery, and then from the camera.
        chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
        // The chooser's main entry is the gallery pick and the camera capture is offered as an
        // extra option; both return under request code 2.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { cameraIntent });

        startActivityForResult(chooserIntent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        try {
            // Request code 2 is the avatar chooser; the bitmap is only shown and kept in
            // tempAvatar until saveProfile.
            if(requestCode == 2 && resultCode == Activity.RESULT_OK && imageReturnedIntent != null) {
                int downloadSize = Utils.dpToPx(100);
                Bitmap bitmap;

                if(imageReturnedIntent.getData() != null){
                    bitmap = downsampleAndRotateFromAlbum(imageReturnedIntent, downloadSize);
                } else {
                    // A camera capture without an output URI returns a small bitmap in the "data"
                    // extra, cropped here to a square.
                    bitmap = ThumbnailUtils.extractThumbnail((Bitmap) imageReturnedIntent.getExtras().get("data"), downloadSize, downloadSize);
                }

                profilePicture.setImageBitmap(bitmap);
                tempAvatar = bitmap;

                enableSaveCancel();
                profilePictureOverlay.setVisibility(View.GONE);
                profilePictureIcon.setVisibility(View.GONE);
            }

            // Request code 3 is the background picker; the decoded image, sized to the header
            // view's width, overwrites userBgFile and is reloaded at once.
            if(requestCode == 3 && resultCode == Activity.RESULT_OK && imageReturnedIntent != null) {
                Bitmap bitmap = downsampleAndRotateFromAlbum(imageReturnedIntent, profileBackgroundPicture.getWidth());
                FileOutputStream fileOutputStream = new FileOutputStream(userBgFile);

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
                loadUserBg();
            }

        } catch (Exception ex) {
            Log.e("Error opening image.", ex.toString());
        }
    }

    /**
     * Resolves the picked URI to a file path through MediaStore, decodes it downsampled, applies
     * the stored rotation and crops it to a size by size square.
     */
    private Bitmap downsampleAndRotateFromAlbum(Intent imageReturnedIntent, int size) {
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Uri selectedImage = imageReturnedIntent.getData();
        Cursor cursor = getBaseActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);

        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the image's dimensions into options, which
        // calculateInSampleSize then uses.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);

        // The second decode loads pixels at the reduced sample size chosen from those dimensions
        // and the target size.
        options.inSampleSize = Utils.calculateInSampleSize(options, size, size);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(picturePath, options);

        String orientColumn[] = {MediaStore.Images.Media.ORIENTATION};
        cursor = getBaseActivity().getContentResolver().query(selectedImage, orientColumn, null, null, null);
        int orientation = -1;
        if (cursor != null && cursor.moveToFirst()) {
            orientation = cursor.getInt(cursor.getColumnIndex(orientColumn[0]));
        }
        Matrix matrix = new Matrix();
        // When the ORIENTATION column holds a non-zero angle, e.g. 90, the bitmap is redrawn
        // rotated by that angle.
        if(orientation != 0){
            matrix.preRotate(orientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        // extractThumbnail scales and center-crops, so a 400x300 image with size 100 becomes
        // 100x100.
        return ThumbnailUtils.extractThumbnail(bitmap, size, size);
    }

    @Click
    public void changeProfileBackground() {
        afterPermission = AFTER_PERMISSION_BG;

        permissionsService.checkAndRequestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                getString(R.string.general_permissions_missed),
                getString(R.string.storage_permission));
    }

    public void openBg(){
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, 3);
    }

    /**
     * Falls back to the bundled header drawable until a background has been saved.
     */
    public void loadUserBg() {
        if(userBgFile.exists()){
            profileBackgroundPicture.setImageDrawable(Drawable.createFromPath(userBgFile.getAbsolutePath()));
        } else {
            profileBackgroundPicture.setImageDrawable(getBaseActivity().getResources().getDrawable(R.drawable.my_profile_header));
        }
    }

    @Click
    public void changePassword(){
        // Without a session the button is hidden instead of opening the password screen.
        if(apiService.isSessionActive()) {
            replaceRootFragment(new PasswordFragment_());
        } else {
            passwordBtn.setVisibility(View.GONE);
        }
    }

    @Click({R.id.select_user_birth_date})
    public void selecTripDate(){
        dpd.show(getActivity().getFragmentManager(), DATEPICKER_TAG);
    }

    @Override
    public void onDateSet(DatePickerDialog dpd, int i, int i1, int i2) {
        // Arguments are year, zero-based month and day; the time is set to midnight before
        // formatting for display.
        dataPickerCalendar.set(i, i1, i2, 0, 0,0);
        userBirthDate.setText(new SimpleDateFormat(dateFormat, RecorridoApp.currentLocale).format(dataPickerCalendar.getTime()));

        enableSaveCancel();
    }

    /**
     * Called by every edit path: text changes, spinner picks, date picks and a new avatar.
     */
    public void enableSaveCancel() {
        saveCancelEnabled = true;
        saveBtn.setAlpha(1);
        cancelBtn.setAlpha(1);
    }

    public void disableSaveCancel() {
        saveCancelEnabled = false;
        saveBtn.setAlpha(0.4f);
        cancelBtn.setAlpha(0.4f);
    }

    public boolean validForm(){
        // The trimmed email is written back into the field before validation; this fragment and
        // its class are handed to the Validator, and the birth date and mail fields carry
        // @Validated.
        userMail.setText(userMail.getText().toString().trim());
        return Validator.validateForm(this, ProfileFragment.class);
    }

    @Click
    public void saveProfile() {
        // Does nothing while the buttons are disabled or the form fails validation.
        if(saveCancelEnabled && validForm()) {
            userInfo.getProfile().setFirstName(userName.getText().toString());
            userInfo.getProfile().setLastName(userLastName.getText().toString());

            Calendar cb = Calendar.getInstance();
            try {
                // The display text is parsed back to a date; if parsing fails, cb keeps the
                // current date and that date is what gets stored.
                cb.setTime(new SimpleDateFormat(dateFormat, RecorridoApp.currentLocale).parse(userBirthDate.getText().toString()));
            } catch (ParseException e) {
                Log.e("Error parsing date format.", "Could not parse string to date: " + e.getMessage());
            }

            userInfo.getProfile().setBirthday(new SimpleDateFormat(storedDateFormat, Constants.LOCALE_ES).format(cb.getTime()));
            // Position is saved as text, mirroring how reloadProfile reads it back with
            // Integer.valueOf.
            userInfo.getProfile().setGender(String.valueOf(userSex.getSelectedItemPosition()));
            userInfo.getProfile().setNationality(((Nationality) userNationality.getSelectedItem()).getCode());

            // Nationality code "CL" selects document "rut"; every other code selects "passport".
            if(userInfo.getProfile().getNationality().equals("CL")){
                userInfo.getProfile().setDocument("rut");
            } else {
                userInfo.getProfile().setDocument("passport");
            }

            userInfo.getProfile().setEmail(userMail.getText().toString().trim());

            // Captured before tempAvatar is cleared so the request still knows a new avatar was
            // saved.
            boolean changedAvatar = tempAvatar != null;
            if(tempAvatar != null) {
                userInfo.saveAvatar(tempAvatar);
                tempAvatar = null;
            }
            saveProfileRequest(changedAvatar);

            disableSaveCancel();
        }
    }

    @Background
    public void saveProfileRequest(boolean changedAvatar) {
        // Runs on a background thread; without a session the profile is only finalized locally
        // through afterProfileSaved.
        if(apiService.isSessionActive()) {
            sendProfileRequest(changedAvatar);
            visibleProgress(true);
        } else {
            afterProfileSaved();
        }
    }

    @Background
    public void sendProfileRequest(boolean changedAvatar) {
        // Also on a background thread; on failure the server message is shown and the buttons are
        // re-enabled so the user can retry.
        APICallStatus result = userInfo.saveProfileRequest(true, false, changedAvatar);
        if(result.isSuccessful()) {
            afterProfileSaved();
        } else {
            showDialog(result.getMessage(), R.string.action_accept);
            visibleProgress(false);
            enableSaveCancel();
        }
    }

    /**
     * Stores the profile locally, refreshes the travelers list and reloads the fields, which also
     * takes a new snapshot so a later cancel returns to the saved state.
     */
    public void afterProfileSaved() {
        visibleProgress(false);
        userInfo.saveProfileLocally();
        travelersFragment.refreshTravelers();
        reloadProfile();

        getBaseActivity().showUserData();
        showDialog(getResources().getString(R.string.profile_changed), R.string.action_accept);
    }

    @Click
    public void cancelProfile() {
        // Ignored while nothing has been edited.
        if(saveCancelEnabled) {
            cancelChanges();
        }
    }

    public void cancelChanges() {
        // Restores the snapshot, drops any unsaved avatar, refills the controls and hides
        // validation errors.
        userInfo.setProfile(previousProfile);
        tempAvatar = null;

        reloadProfile();
        Validator.hideErrors(this, ProfileFragment.class);
    }

    public TravelersFragment getTravelersFragment() {
        return travelersFragment;
    }

    public void setTravelersFragment(TravelersFragment travelersFragment) {
        this.travelersFragment = travelersFragment;
    }

    @UiThread
    protected void visibleProgress(boolean visible) {
        // Posted to the UI thread; skipped when the fragment is not visible.
        if(isVisible()) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onSuccessfulResult(){
        // Any target other than the camera marker opens the background picker.
        if(afterPermission == AFTER_PERMISSION_CAMERA){
            openCamera();
        } else {
            openBg();
        }
    }

    @Override
    public void onFailResult(){
    }

    @Override
    public void onCancelResult(){
        // Cancelling the permission prompt sends the user to the app's system settings.
        permissionsService.openAppSetting(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only PermissionsService's request code is handled; results for other codes are ignored.
        if(requestCode == PermissionsService.PERMISSIONS_REQUEST) {
            // A grant runs the picker recorded in afterPermission; a denial goes to onFailResult,
            // which does nothing.
            if(permissionsService.isPermissionsAllowed(permissions, grantResults)) {
                onSuccessfulResult();
            } else {
                onFailResult();
            }
        }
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
    public void onDateRangeSet(DatePickerDialog datePickerDialog, int i, int i1, int i2, int i3, int i4, int i5) {

    }
}
