/*
 * Static helpers used across the app: device and network checks, a single lazily built Gson,
 * reflection lookups over model fields, two-way binding between objects and views driven by
 * BindTo, and date and price formatting. The binding pair walks every non-static, non-transient
 * field of an object and its superclasses. fillViewFromObj pushes values into views and
 * fillObjectFromView reads them back, and each recurses into DataModel fields. Date helpers parse
 * with parseLongDate and format in the offset the API wrote, found by extractTimeZone, so times
 * show as the server gave them whatever the device zone. Many helpers read RecorridoApp's instance
 * or current locale, so the app must exist before they are called.
 */
package cl.recorrido.booking.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.annotations.BindTo;
import cl.recorrido.booking.annotations.SearchableField;
import cl.recorrido.booking.annotations.SearchableID;
import cl.recorrido.booking.annotations.SkipFieldToJson;
import cl.recorrido.booking.models.DataModel;
import cl.recorrido.booking.models.booking.TicketQRCode;
import cl.recorrido.booking.util.settings.AppEnvironmentSettingsSrv_;
import cl.recorrido.booking.util.ui.DateFieldView;
import cl.recorrido.booking.util.ui.HasBindValue;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    private static final String TAG = Utils.class.getName();

    /**
     * The API's dates, e.g. "2024-05-01T10:00:00.000-0300".
     */
    public static final String LONG_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * Also takes dates without milliseconds and offsets written "-03:00" or "Z".
     */
    private static final Pattern LONG_DATE_PATTERN =
            Pattern.compile("^(\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2})(\\.\\d+)?(Z|[+-]\\d{2}:?\\d{2})?$");

    /**
     * Crashlytics keeps at most this many characters of a custom key's value.
     */
    private static final int CRASHLYTICS_MAX_LENGTH = 1024;

    /**
     * Built on the first call to getGsonBuilder and reused after that.
     */
    private static Gson gson;

    //-----------------------------------------------
    // Device
    //-----------------------------------------------

    public static boolean isOnline() {
        // Uses the application instance, so no caller context is needed. A missing service and no
        // active network both give false.
        ConnectivityManager cm = (ConnectivityManager) RecorridoApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Also false when the location service itself is unavailable, not only when GPS is switched
     * off.
     */
    public static boolean isGPSenabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px.
        return Math.round(dp * RecorridoApp.getInstance().getResources().getDisplayMetrics().density);
    }

    /**
     * The largest power of two that keeps the decoded image at least reqWidth x reqHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Starts at 1, so an image already near or below the requested size is decoded at full
        // size.
        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        // Example: a 4000x3000 image asked for at 500x500 has halves 2000 and 1500. The loop goes
        // 1 to 2 to 4 and stops because 1500/4 is 375, below 500. Sample size 4 decodes to
        // 1000x750.
        while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    //-----------------------------------------------
    // JSON and reflection
    //-----------------------------------------------

    /**
     * Maps the API's snake_case JSON to the models' camelCase fields. Fields marked
     * SkipFieldToJson are left out when writing JSON.
     */
    public static Gson getGsonBuilder() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .addSerializationExclusionStrategy(new ExclusionStrategy() {
                        @Override
                        public boolean shouldSkipField(FieldAttributes f) {
                            // Only writing JSON skips these fields; parsing JSON still fills them.
                            return f.getAnnotation(SkipFieldToJson.class) != null;
                        }

                        @Override
                        public boolean shouldSkipClass(Class<?> clazz) {
                            return false;
                        }
                    })
                    .create();
        }
        return gson;
    }

    /**
     * The fields of the class and of its superclasses, superclass fields first.
     */
    public static Iterable<Field> getAllDeclaredFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        // Stops at Object, whose fields are never included, or at null when there is no
        // superclass.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            List<Field> declared = new ArrayList<Field>();
            Collections.addAll(declared, c.getDeclaredFields());
            // Each class's fields are inserted at the front. Walking up from the subclass
            // therefore leaves the topmost superclass first, while order within one class is
            // whatever getDeclaredFields gives.
            fields.addAll(0, declared);
        }
        return fields;
    }

    /**
     * The element whose SearchableID field equals id, or null.
     */
    public static <T> T listSearchId(List<T> list, long id) {
        // A null list, or no element with a matching numeric SearchableID, gives null. The field
        // is looked up again for each element, so the list may mix classes.
        if (list != null) {
            for (T item : list) {
                Object value = readField(item, findField(item, SearchableID.class, null));
                // Compares as long, so int, Integer, long and Long id fields all match. A
                // non-number id field never matches.
                if (value instanceof Number && ((Number) value).longValue() == id) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * The element whose SearchableField field equals value, or null.
     */
    public static <T> T listSearch(List<T> list, String value) {
        return listSearch(list, value, SearchableField.class, null);
    }

    /**
     * The element whose field of that name equals value, or null.
     */
    public static <T> T listSearch(List<T> list, String value, String fieldName) {
        return listSearch(list, value, null, fieldName);
    }

    private static <T> T listSearch(List<T> list, String value, Class<? extends Annotation> annotation, String fieldName) {
        // A null value never matches. Field values are compared by their String.valueOf text, so a
        // field holding 5 matches the string "5", and a field holding null is passed over.
        if (list != null && value != null) {
            for (T item : list) {
                Object fieldValue = readField(item, findField(item, annotation, fieldName));
                if (fieldValue != null && value.equals(String.valueOf(fieldValue))) {
                    return item;
                }
            }
        }
        return null;
    }

    private static Field findField(Object item, Class<? extends Annotation> annotation, String fieldName) {
        if (item == null) {
            return null;
        }
        for (Field f : getAllDeclaredFields(item.getClass())) {
            // With an annotation the name is ignored. Without one, the first field of that exact
            // name wins, and superclass fields are searched first, so a superclass field hides a
            // subclass field of the same name.
            if (annotation != null ? f.isAnnotationPresent(annotation) : f.getName().equals(fieldName)) {
                return f;
            }
        }
        return null;
    }

    private static Object readField(Object item, Field f) {
        // No field found reads as null rather than failing, so callers can pass findField's result
        // directly.
        if (f == null) {
            return null;
        }
        try {
            // Lets private model fields be read.
            f.setAccessible(true);
            return f.get(item);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Can't read field " + f.getName(), e);
            return null;
        }
    }

    //-----------------------------------------------
    // View binding (BindTo)
    //-----------------------------------------------

    /**
     * Shows the object's BindTo fields in the views of those ids found under view, going into
     * DataModel fields too.
     */
    public static void fillViewFromObj(Object obj, View view) {
        if (obj == null || view == null) {
            return;
        }
        // Superclass fields come first, so when two fields bind the same view id, the subclass
        // field's value is set last and stays.
        for (Field f : getAllDeclaredFields(obj.getClass())) {
            if (isSkippedForBinding(f)) {
                continue;
            }
            Object value = readField(obj, f);
            if (f.isAnnotationPresent(BindTo.class)) {
                // One field may fill several views; ids not found under view are skipped.
                for (int id : f.getAnnotation(BindTo.class).value()) {
                    View target = view.findViewById(id);
                    if (target != null) {
                        setViewValue(target, value);
                    }
                }
            } else if (DataModel.class.isAssignableFrom(f.getType())) {
                // The nested model is shown in the same root view. A null nested value returns at
                // once through the null check above.
                fillViewFromObj(value, view);
            }
        }
    }

    /**
     * Reads the object's BindTo fields from the first view of those ids found under view, going
     * into DataModel fields that are set. A nullIfInvisible field becomes null while its view is
     * not shown.
     */
    public static void fillObjectFromView(View view, Object obj) {
        if (obj == null || view == null) {
            return;
        }
        for (Field f : getAllDeclaredFields(obj.getClass())) {
            if (isSkippedForBinding(f)) {
                continue;
            }
            if (f.isAnnotationPresent(BindTo.class)) {
                BindTo bindTo = f.getAnnotation(BindTo.class);
                // Only the first id found is read before the loop breaks. The remaining ids are
                // ignored here, although fillViewFromObj writes to all of them.
                for (int id : bindTo.value()) {
                    View source = view.findViewById(id);
                    if (source != null) {
                        // Visibility is checked from the source up to view, so a hidden enclosing
                        // section also yields null.
                        Object value = bindTo.nullIfInvisible() && !isShownUnder(source, view) ? null : getViewValue(source);
                        writeField(obj, f, value);
                        break;
                    }
                }
            } else if (DataModel.class.isAssignableFrom(f.getType())) {
                // A nested model that is null is skipped by the early return; it is not created
                // here.
                fillObjectFromView(view, readField(obj, f));
            }
        }
    }

    private static boolean isSkippedForBinding(Field f) {
        // Static and transient fields take no part in binding in either direction.
        return Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers());
    }

    private static boolean isShownUnder(View view, View root) {
        // Checks each view from the source upward until root has been checked. If root is not an
        // ancestor, the walk continues to the top of the hierarchy.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
            if (v == root) {
                break;
            }
        }
        return true;
    }

    private static void setViewValue(View target, Object value) {
        // Every value is turned into text first. A null value clears a TextView, unchecks a
        // CompoundButton because parseBoolean of null is false, and leaves adapter and radio
        // selections unchanged.
        String text = value == null ? null : String.valueOf(value);
        // CompoundButton is a TextView subclass, so it must be tested before the TextView branch;
        // the first matching branch wins.
        if (target instanceof DateFieldView) {
            ((DateFieldView) target).setStoredDate(text);
        } else if (target instanceof CompoundButton) {
            ((CompoundButton) target).setChecked(Boolean.parseBoolean(text));
        } else if (target instanceof TextView) {
            ((TextView) target).setText(text == null ? "" : text);
        } else if (target instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) target;
            Adapter adapter = adapterView.getAdapter();
            // Selects the first adapter item whose bind value equals the text. With no match, the
            // current selection stays.
            for (int i = 0; adapter != null && text != null && i < adapter.getCount(); i++) {
                if (text.equals(getBindValue(adapter.getItem(i)))) {
                    adapterView.setSelection(i);
                    break;
                }
            }
        } else if (target instanceof RadioGroup) {
            RadioGroup group = (RadioGroup) target;
            // Checks the first child radio button whose value equals the text; other kinds of
            // children are skipped.
            for (int i = 0; text != null && i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof RadioButton && text.equals(getRadioValue(group, (RadioButton) child))) {
                    group.check(child.getId());
                    break;
                }
            }
        }
    }

    private static Object getViewValue(View source) {
        // Returns a String, a Boolean or null; writeField converts these to the field's own type.
        if (source instanceof DateFieldView) {
            return ((DateFieldView) source).getFormattedDate();
        } else if (source instanceof CompoundButton) {
            return ((CompoundButton) source).isChecked();
        } else if (source instanceof TextView) {
            return ((TextView) source).getText().toString();
        } else if (source instanceof AdapterView) {
            return getBindValue(((AdapterView<?>) source).getSelectedItem());
        } else if (source instanceof RadioGroup) {
            RadioGroup group = (RadioGroup) source;
            // With nothing checked the id is -1, which is View.NO_ID, so no view is found and the
            // value is null.
            View checked = group.findViewById(group.getCheckedRadioButtonId());
            return checked instanceof RadioButton ? getRadioValue(group, (RadioButton) checked) : null;
        }
        return null;
    }

    /**
     * The value an adapter item stands for: its bind value, else its SearchableField (e.g. a
     * nationality's code), else its text.
     */
    private static String getBindValue(Object item) {
        if (item == null) {
            return null;
        }
        if (item instanceof HasBindValue) {
            return ((HasBindValue) item).getBindValue();
        }
        Object value = readField(item, findField(item, SearchableField.class, null));
        // With no SearchableField, or one holding null, the item's toString text is used.
        return value != null ? String.valueOf(value) : item.toString();
    }

    /**
     * The value a radio button stands for: its tag, else the part of its id name that differs
     * from the other buttons of the group, e.g. "rut" for traveler_radio_rut next to
     * traveler_radio_passport, or for rut_minor next to passport_minor.
     */
    private static String getRadioValue(RadioGroup group, RadioButton button) {
        if (button.getTag() != null) {
            return button.getTag().toString();
        }
        // A button without an id or a resource name has no value.
        String[] name = idNameParts(button);
        if (name == null) {
            return null;
        }
        // Both start at the full length so the minimums taken over the other buttons can only
        // shrink them.
        int prefix = name.length, suffix = name.length;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            String[] other = child instanceof RadioButton && child != button ? idNameParts(child) : null;
            if (other != null) {
                int p = 0;
                while (p < Math.min(name.length, other.length) && name[p].equals(other[p])) p++;
                int s = 0;
                while (s < Math.min(name.length, other.length) && name[name.length - 1 - s].equals(other[other.length - 1 - s])) s++;
                prefix = Math.min(prefix, p);
                suffix = Math.min(suffix, s);
            }
        }
        // prefix still equals the length when there is no other named button or when one shares
        // every leading part. In that case the whole id name is used.
        if (prefix == name.length) {
            prefix = 0;
            suffix = 0;
        }
        StringBuilder value = new StringBuilder();
        // If prefix and suffix together cover every part, the loop runs zero times and the value
        // is an empty string.
        for (int i = prefix; i < name.length - suffix; i++) {
            value.append(value.length() > 0 ? "_" : "").append(name[i]);
        }
        return value.toString();
    }

    private static String[] idNameParts(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            // Splits the resource entry name at each underscore; an id missing from the resources
            // gives null.
            return view.getResources().getResourceEntryName(view.getId()).split("_");
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Strings take the value's text. Booleans take Boolean.valueOf of the text, so "TRUE" is true
     * and anything else is false. Numbers parse the trimmed text. A null or empty value leaves
     * primitive fields as they were and sets boxed ones to null.
     */
    private static void writeField(Object obj, Field f, Object value) {
        Class<?> type = f.getType();
        try {
            f.setAccessible(true);
            if (type == String.class) {
                f.set(obj, value == null ? null : String.valueOf(value));
            } else if (type == boolean.class || type == Boolean.class) {
                if (value != null || !type.isPrimitive()) {
                    f.set(obj, value == null ? null : Boolean.valueOf(String.valueOf(value)));
                }
            } else if (value != null && Strings.notEmpty(String.valueOf(value))) {
                String text = String.valueOf(value).trim();
                if (type == int.class || type == Integer.class) {
                    f.set(obj, Integer.valueOf(text));
                } else if (type == long.class || type == Long.class) {
                    f.set(obj, Long.valueOf(text));
                } else if (type == float.class || type == Float.class) {
                    f.set(obj, Float.valueOf(text));
                } else if (type == double.class || type == Double.class) {
                    f.set(obj, Double.valueOf(text));
                }
            } else if (!type.isPrimitive()) {
                f.set(obj, null);
            }
        } catch (IllegalAccessException | NumberFormatException e) {
            // Text that isn't a number, for example "12a" or "3.5" for an int, is logged and
            // leaves the field unchanged.
            Log.e(TAG, "Can't write field " + f.getName(), e);
        }
    }

    //-----------------------------------------------
    // Crashlytics
    //-----------------------------------------------

    public static String trimCrashlyticsStr(String str) {
        // A null string passes through; anything longer is cut to exactly the limit.
        return str != null && str.length() > CRASHLYTICS_MAX_LENGTH ? str.substring(0, CRASHLYTICS_MAX_LENGTH) : str;
    }

    public static String objToCrashlyticsStr(Object obj) {
        // Uses the app's Gson, so fields marked SkipFieldToJson are left out before the text is
        // cut.
        return trimCrashlyticsStr(getGsonBuilder().toJson(obj));
    }

    //-----------------------------------------------
    // Dates
    //-----------------------------------------------

    public static SimpleDateFormat createFormat(String pattern) {
        // Locale.US keeps digits and names fixed whatever the device language. A new format is
        // made on each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.US);
    }

    /**
     * Parses an API date, e.g. "2024-05-01T10:00:00.000-0300"; "2024-05-01T10:00:00-03:00" and
     * "2024-05-01T13:00:00Z" are read too. A date without an offset is read in the device's zone.
     */
    public static Date parseLongDate(String dateStr) throws ParseException {
        if (dateStr == null) {
            // Null is reported as a parse failure at position 0, so callers handle it like any
            // unreadable date.
            throw new ParseException("No date", 0);
        }
        Matcher m = LONG_DATE_PATTERN.matcher(dateStr.trim());
        if (!m.matches()) {
            // Text outside the pattern goes straight to LONG_DATE_FORMAT, which throws
            // ParseException when it can't read it.
            return createFormat(LONG_DATE_FORMAT).parse(dateStr);
        }
        // Fractions are padded or cut to three digits: ".5" becomes ".500" and ".123456" becomes
        // ".123".
        String millis = m.group(2) == null ? ".000" : (m.group(2) + "00").substring(0, 4);
        String offset = m.group(3);
        if (offset == null) {
            return createFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(m.group(1) + millis);
        }
        // "-03:00" becomes "-0300" and "Z" becomes "+0000", the form that Z in the pattern reads.
        offset = "Z".equals(offset) ? "+0000" : offset.replace(":", "");
        return createFormat(LONG_DATE_FORMAT).parse(m.group(1) + millis + offset);
    }

    /**
     * The inverse of parseLongDate, in the device's zone.
     */
    public static String dateToLongString(Date date) {
        // The offset printed is the device zone's, so the instant is kept but the offset the API
        // wrote is not.
        return createFormat(LONG_DATE_FORMAT).format(date);
    }

    /**
     * The zone of the offset an API date is written in; the device's zone when it has none.
     */
    public static TimeZone extractTimeZone(String dateStr) {
        if (dateStr != null) {
            Matcher m = LONG_DATE_PATTERN.matcher(dateStr.trim());
            if (m.matches() && m.group(3) != null) {
                String offset = m.group(3);
                if ("Z".equals(offset)) {
                    return TimeZone.getTimeZone("GMT");
                }
                String digits = offset.replace(":", "");
                // Example: "-03:00" becomes "-0300" and then the zone GMT-03:00.
                return TimeZone.getTimeZone("GMT" + digits.substring(0, 3) + ":" + digits.substring(3));
            }
        }
        return TimeZone.getDefault();
    }

    /**
     * The time of day of an API date in its own zone, e.g. "10:00". Throws
     * IllegalArgumentException when the date can't be read.
     */
    public static String extractHoursFromDateStr(String dateStr) {
        // The time is formatted in the zone of the date's own offset, not the device's.
        return formatInOwnZone(dateStr, "HH:mm", Locale.US);
    }

    public static String extractHoursFromDate(long date, TimeZone timeZone) {
        SimpleDateFormat format = createFormat("HH:mm");
        format.setTimeZone(timeZone);
        // Formats in the given zone rather than the device's.
        return format.format(new Date(date));
    }

    /**
     * Day and time of an API date in its own zone, e.g. "01/05/2024 10:00".
     */
    public static String extractDateTimeFromDateStr(String dateStr) throws ParseException {
        return formatDateFromDateStr(dateStr, "dd/MM/yyyy HH:mm");
    }

    /**
     * An API date in its own zone, in the app's language.
     */
    public static String formatDateFromDateStr(String dateStr, String pattern) throws ParseException {
        // The app's current locale sets the language of month and day names.
        SimpleDateFormat format = new SimpleDateFormat(pattern, RecorridoApp.currentLocale);
        format.setTimeZone(extractTimeZone(dateStr));
        return format.format(parseLongDate(dateStr));
    }

    private static String formatInOwnZone(String dateStr, String pattern, Locale locale) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
            format.setTimeZone(extractTimeZone(dateStr));
            return format.format(parseLongDate(dateStr));
        } catch (ParseException e) {
            // Turns the checked ParseException into an unchecked one so that callers need no try
            // block.
            throw new IllegalArgumentException("Can't read date " + dateStr, e);
        }
    }

    /**
     * The date with the month in letters, in the app's language, e.g. "5 marzo 2024".
     */
    public static String formatDateMonthLetters(Date date, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("d MMMM yyyy", RecorridoApp.currentLocale);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    public static String formatDate(Date date) {
        return formatDate(date, "dd/MM/yyyy");
    }

    public static String formatDate(Date date, String pattern) {
        // Formats in the device zone, unlike the helpers that take an API date string.
        return new SimpleDateFormat(pattern, RecorridoApp.currentLocale).format(date);
    }

    /**
     * A date for analytics as the number yyyyMMdd, e.g. 20240501.
     */
    public static int formatFADate(Date date) {
        // Null gives 0. The date is read in the device zone, so 1 May 2024 gives 20240501.
        return date == null ? 0 : Integer.parseInt(createFormat("yyyyMMdd").format(date));
    }

    /**
     * A date for analytics as "yyyy-MM-dd".
     */
    public static String formatFAStringDate(Date date) {
        // Uses the device zone and Locale.US digits.
        return createFormat("yyyy-MM-dd").format(date);
    }

    /**
     * A duration as hours and minutes, e.g. 5400000 ms gives "1:30 hrs".
     */
    public static String parseMillsToHours(long millis) {
        // Minutes are truncated, not rounded, and hours are not capped at 24: 90,000,000 ms gives
        // "25:00 hrs".
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        return String.format(Locale.US, "%d:%02d hrs", minutes / 60, minutes % 60);
    }

    public static String hoursBetweenDatesAsStr(String fromDateStr, String toDateStr) throws ParseException {
        // to minus from; a to date earlier than from gives a negative duration.
        return parseMillsToHours(parseLongDate(toDateStr).getTime() - parseLongDate(fromDateStr).getTime());
    }

    public static Date addValueToDateField(Date date, int calendarField, int value) {
        // Works in the device zone, so adding days keeps the wall-clock time across
        // daylight-saving changes.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(calendarField, value);
        return cal.getTime();
    }

    public static Date addDayToDate(Date date, int days) {
        return addValueToDateField(date, Calendar.DATE, days);
    }

    /**
     * Moves the calendar to the start of its day.
     */
    public static void setBeginDay(Calendar cal) {
        // Only the time of day is cleared, in the calendar's own zone; the date and zone stay.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    public static Date setBeginDayDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        setBeginDay(cal);
        return cal.getTime();
    }

    //-----------------------------------------------
    // Text and prices
    //-----------------------------------------------

    /**
     * "SANTIAGO centro" gives "Santiago Centro".
     */
    public static String capitalizeEachWord(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(str.length());
        boolean wordStart = true;
        // The whole string is lower-cased first, and each character after whitespace is then
        // raised: "o'higgins" becomes "O'higgins" because an apostrophe does not start a word.
        for (char c : str.toLowerCase(RecorridoApp.currentLocale).toCharArray()) {
            result.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return result.toString();
    }

    public static String capitalizeFirstLetter(String str) {
        if (Strings.isEmpty(str)) {
            return str;
        }
        // Only the first character is raised; the rest keep their case.
        return str.substring(0, 1).toUpperCase(RecorridoApp.currentLocale) + str.substring(1);
    }

    /**
     * Colors the first occurrence of part inside text and shows it in the view.
     */
    public static void setColor(TextView view, String text, String part, int color) {
        List<String> parts = new ArrayList<String>();
        parts.add(part);
        setColor(view, text, parts, color);
    }

    public static void setColor(TextView view, String text, List<String> parts, int color) {
        SpannableString spannable = new SpannableString(text);
        for (String part : parts) {
            // Each part colors only its first occurrence; null parts and parts not found are
            // skipped.
            int start = part != null ? text.indexOf(part) : -1;
            if (start >= 0) {
                spannable.setSpan(new ForegroundColorSpan(color), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(spannable);
    }

    /**
     * A Chilean peso amount, e.g. 12500 gives "$12.500".
     */
    public static String formatPriceCLP(int price) {
        // No decimals are shown; the int is printed as it is.
        return "$" + priceFormat(0).format(price);
    }

    /**
     * An amount with its currency: pesos as "$12.500", dollars as "US$12,50", any other currency
     * as its code before the amount.
     */
    public static String preparePriceAmountLabel(BigDecimal amount, String currency) {
        if (amount == null) {
            amount = BigDecimal.ZERO;
        }
        if (Strings.isEmpty(currency) || "CLP".equals(currency)) {
            // Pesos are rounded half up: 12500.5 becomes 12501, shown as "$12.501". An empty or
            // null currency counts as pesos.
            return formatPriceCLP(amount.setScale(0, RoundingMode.HALF_UP).intValue());
        }
        String value = priceFormat(2).format(amount.setScale(2, RoundingMode.HALF_UP));
        // 12.5 USD gives "US$12,50"; 1234.5 EUR gives "EUR 1.234,50".
        return "USD".equals(currency) ? "US$" + value : currency + " " + value;
    }

    private static DecimalFormat priceFormat(int decimals) {
        // Starts from US symbols and swaps the separators, giving the dot for thousands and the
        // comma for decimals.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        return new DecimalFormat(decimals > 0 ? "#,##0.00" : "#,##0", symbols);
    }

    //-----------------------------------------------
    // Images and views
    //-----------------------------------------------

    /**
     * The image of a ticket's QR code, served by the API server: &lt;base&gt;/qr/&lt;ticket number&gt;.png.
     */
    public static String prepareTicketQRCodeUrl(TicketQRCode qrCode) {
        String code = qrCode.getNumber();
        try {
            // Encodes the number so that characters such as '/' stay inside one path segment.
            code = URLEncoder.encode(code, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }
        return AppEnvironmentSettingsSrv_.getInstance_(RecorridoApp.getInstance()).resolveDirectUrl("qr/" + code + ".png");
    }

    /**
     * The drawable flag_&lt;internal name in lower case&gt;, or flag_default when there is none.
     */
    public static int resolveCountryFlagID(String internalName) {
        Context context = RecorridoApp.getInstance();
        int id = 0;
        if (internalName != null) {
            // Lower-cases the name and turns anything outside a-z, 0-9 and _ into _, so "United
            // States" looks up flag_united_states.
            String name = "flag_" + internalName.toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_");
            id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }
        // getIdentifier gives 0 when no such drawable exists, which falls back to the default
        // flag.
        return id != 0 ? id : R.drawable.flag_default;
    }

    /**
     * Fills as many stars as the rating, rounded, and empties the rest.
     */
    public static void fillStarsRow(ImageView[] stars, float rating) {
        // Rounding is to the nearest whole star: 4.5 fills 5 stars and 4.4 fills 4. Null entries
        // are skipped.
        int full = Math.round(rating);
        for (int i = 0; i < stars.length; i++) {
            if (stars[i] != null) {
                stars[i].setImageResource(i < full ? R.drawable.star_full : R.drawable.star_empty);
            }
        }
    }

    public static void fillStarsRow(View parent, int[] starIds, float rating) {
        if (parent == null) {
            return;
        }
        ImageView[] stars = new ImageView[starIds.length];
        for (int i = 0; i < starIds.length; i++) {
            // Ids not found under parent leave null entries, which fillStarsRow skips.
            stars[i] = (ImageView) parent.findViewById(starIds[i]);
        }
        fillStarsRow(stars, rating);
    }

    /**
     * Makes the list as tall as all its rows, for a list inside a scrolling view.
     */
    public static void setListViewSize(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Rows are measured at most as wide as the list once it has a width, and unconstrained
        // before layout, when the width is 0.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A new row view is created for each position without recycling, so the cost grows
            // with the row count.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params != null) {
            // Adds one divider between each pair of rows: 3 rows of 50 px with 1 px dividers give
            // 152. List padding is not added.
            params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
            listView.setLayoutParams(params);
        }
        listView.requestLayout();
    }

    /**
     * The top of view measured inside container (one of its ancestors).
     */
    public static int getViewTop(View container, View view) {
        int top = 0;
        // Adds each level's top offset up to container. If container is not an ancestor, the sum
        // runs to the root. Scroll offsets are not subtracted.
        for (View v = view; v != null && v != container; ) {
            top += v.getTop();
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
        return top;
    }
}
