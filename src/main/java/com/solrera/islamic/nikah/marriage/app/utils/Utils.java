/*
 * Static helpers shared by the app's screens: network and email checks, tests and display of
 * profile field values, profile photo selection, dropdown lists of counts and birth years, date
 * formatting and comparison, cache clearing and an icon badge count. Several methods treat the
 * same marker strings ("", "0", "Select", "Doesn't Matter") as meaning a field is unset, and each
 * either shows a "not set" text, hides a row or returns a flag. isPathValid is the shared test
 * behind setDefaultPhoto and getPhotosCount. Apart from the log tag, the methods keep no state
 * between calls.
 */
package com.solrera.islamic.nikah.marriage.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.solrera.islamic.nikah.marriage.app.R;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    private static String TAG = Utils.class.getSimpleName();

    /**
     * Each call loads a new Typeface from the bundled assets; nothing is cached, so callers that
     * reuse the font should keep the returned object.
     */
    public static Typeface setTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    public static Typeface setTypeface1(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Champagne & Limousines Bold Italic.ttf");
    }

    /**
     * Check is internet connection is available
     *
     * @param context activity.
     * @return
     */
    public static boolean isConnected(Context context) {

        ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

        // getActiveNetworkInfo gives null when no network is active, so the null test makes that
        // case return false instead of throwing.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        return (activeNetInfo != null && activeNetInfo.isConnected());
    }

    /**
     * Capitalize first letter of each word
     *
     * @param source
     * @return
     */
    public static String upperCaseWords(@Nullable String source) {
        // Null and empty input both give "". Otherwise the text is split on single spaces, and
        // each piece is trimmed, has its first character upper-cased and is rejoined with one
        // space, so "john smith" becomes "John Smith".
        if (!TextUtils.isEmpty(source)) {
            StringBuffer res = new StringBuffer();
            for (String strTemp : source.split(" ")) {
                try {
                    char[] chars = strTemp.trim().toCharArray();
                    // An empty piece, such as the one between two adjacent spaces, has no
                    // chars[0]. The exception is caught and the whole source is returned
                    // unchanged, so "john  smith" stays as given.
                    chars[0] = Character.toUpperCase(chars[0]);
                    String str = new String(chars);
                    res.append(str).append(" ");
                } catch (Exception ex) {
                    return source;
                }
            }
            return res.toString().trim();
        } else {
            return "";
        }
    }

    /**
     * Get user location using lat and lng
     *
     * @param lat
     * @param lng
     */
    public static void getUserLocation(Context context, double lat, double lng) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            // At most one address is requested. An empty result makes get(0) throw
            // IndexOutOfBoundsException, which is caught below together with lookup I/O failures.
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            Address obj = addresses.get(0);
            String add = obj.getCountryName();
            add = add + "\n" + obj.getCountryCode();
            add = add + "\n" + obj.getAdminArea();
            add = add + "\n" + obj.getSubAdminArea();
            add = add + "\n" + obj.getLocality();

        } catch (
                IOException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Email Validation
     *
     * @param mail
     * @return
     */
    public static boolean emailValidator(String mail) {
        final String regexStr = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(regexStr);
        Matcher matcher = pattern.matcher(mail);
        return matcher.matches();
    }

    /**
     * Hide keyboard
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = activity.getCurrentFocus();
            if (v == null) {
                // With no focused view, a new View stands in so that a window token can still be
                // read and passed on.
                v = new View(activity);
            }
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        } catch (NullPointerException e) {

        }
    }

    /**
     * valiadte image path
     *
     * @param imagePath
     * @return
     */
    public static Boolean isPathValid(String imagePath) {
        // A null imagePath throws inside the try, and this initial false is what gets returned.
        Boolean is_valid = false;

        try {
            // A path carrying a host prefix (the lists prefix stored paths with the host they came
            // from) is judged on what follows it, so the prefix alone or the prefix plus "0"
            // counts as invalid; a null path lands in the catch and gives false.
            if (imagePath.matches("https://[^/]+/.*")) {
                String path = imagePath.replaceFirst("https://[^/]+/", "");
                if (path != null && !TextUtils.isEmpty(path) && !path.equals("") && !path.matches("0")) {
                    is_valid = true;
                }
            } else {
                // "0" is rejected as well as empty text, so a stored "0" counts as no image.
                if (!TextUtils.isEmpty(imagePath) && !imagePath.equals("") && !imagePath.matches("0")) {
                    is_valid = true;
                }
            }
        } catch (NullPointerException e) {

        }

        return is_valid;
    }

    /**
     * Shows data unless it equals one of the unset markers, ignoring case, in which case the
     * not_set string is shown. A null data throws, is caught, and leaves the view untouched.
     */
    public static void Validate(Context context, TextView view, String data) {
        try {
            if (!data.equalsIgnoreCase("") && !data.equalsIgnoreCase("0") && !data.equalsIgnoreCase("Select")
                    && !data.equalsIgnoreCase("Doesn't Matter")) {
                view.setText(data);
            } else {
                view.setText(context.getString(R.string.not_set));
            }
        } catch (NullPointerException e) {

        }
    }

    /**
     * Maps the unset markers, plus the "Not set yet!" text, to "". Any other value, including
     * null, is returned as given, so "select" gives "" and "Doctor" gives "Doctor".
     */
    public static String isDataSet(String data) {
        try {
            if (data.equalsIgnoreCase("") || data.equalsIgnoreCase("0") || data.equalsIgnoreCase("Select")
                    || data.equalsIgnoreCase("Doesn't Matter") || data.equalsIgnoreCase("Not set yet!")) {
                data = "";
            }
        } catch (NullPointerException e) {

        }
        return data;
    }

    /**
     * Uses the same test as the TextView Validate and also shows or hides the enclosing row,
     * returning whether it is shown. A null data is caught before any view changes, and true is
     * returned.
     */
    public static Boolean ValidateVisibility(Context context, TextView txt_view, LinearLayout view, String data) {
        Boolean is_visible = true;
        try {
            if (!data.equalsIgnoreCase("") && !data.equalsIgnoreCase("0") && !data.equalsIgnoreCase("Select")
                    && !data.equalsIgnoreCase("Doesn't Matter")) {
                txt_view.setText(data);
                view.setVisibility(View.VISIBLE);
                is_visible = true;
            } else {
                txt_view.setText(context.getString(R.string.not_set));
                view.setVisibility(View.GONE);
                is_visible = false;
            }
        } catch (NullPointerException e) {

        }
        return is_visible;
    }

    /**
     * Returns true as soon as at least one of the given views is VISIBLE. An empty argument list
     * gives false, and a null view throws because it is not caught here.
     */
    public static Boolean isViewFilled(View... mview) {
        Boolean is_filled = false;
        List<Boolean> size = new ArrayList<>();
        for (View m : mview
                ) {
            if (m.getVisibility() == View.VISIBLE) {
                size.add(true);
            }
        }
        if (size.size() >= 1) {
            is_filled = true;
        } else {
            is_filled = false;
        }
        return is_filled;
    }

    /**
     * Rejects a wider set than Validate: "Other", "Not Specified" and the literal text "null" are
     * also invalid. A null txt skips the test and returns false.
     */
    public static Boolean isValidData(String txt) {
        Boolean is_valid = false;
        try {
            if (txt != null) {
                if (!txt.equalsIgnoreCase("") && !txt.equalsIgnoreCase("0")
                        && !txt.equalsIgnoreCase("Select")
                        && !txt.equalsIgnoreCase("Other")
                        && !txt.equalsIgnoreCase("Not Specified")
                        && !txt.equalsIgnoreCase("null")) {
                    is_valid = true;
                } else {
                    is_valid = false;
                }
            }
        } catch (NullPointerException e) {

        }
        return is_valid;
    }

    /**
     * Unlike the TextView overload, "Doesn't Matter" is not a marker here, so that value is
     * written into the field as text.
     */
    public static void Validate(Context context, EditText view, String data) {
        try {
            if (!data.equalsIgnoreCase("") && !data.equalsIgnoreCase("0") && !data.equalsIgnoreCase("Select")) {
                view.setText(data);
            } else {
                view.setText(context.getString(R.string.not_set));
            }
        } catch (NullPointerException e) {

        }
    }

    /**
     * Find image format
     */

    public static Boolean isSupportedImageFormat(File f) {

        String ext = getFileExtension(f);
        if (ext == null) {
            return false;
        } else {
            try {
                // valueOf never returns null; it either finds a constant or throws. Upper-casing
                // the extension makes "a.png" and "a.PNG" both pass, while "a.gif" throws and
                // gives false.
                if (SupportedImageFormat.valueOf(ext.toUpperCase()) != null)
                    return true;
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        return false;

    }

    public static String getFileExtension(File file) {
        String extension = null;
        // Requiring i > 0 means a name with no dot, or one whose only dot comes first (".png"),
        // gives null. "a.tar.gz" gives "gz" and "a." gives "".
        int i = file.getName().lastIndexOf('.');
        if (i > 0) {
            extension = file.getName().substring(i + 1);
        }
        return extension;
    }

    /**
     * isSupportedImageFormat matches extensions against these constant names, and filesuffix holds
     * the lower-case form of each.
     */
    public enum SupportedImageFormat {
        JPEG("jpeg"), PNG("png"), BMP("bmp"), JPG("jpg");
        private String filesuffix;

        SupportedImageFormat(String filesuffix) {
            this.filesuffix = filesuffix;
        }

        public String getFilesuffix() {
            return filesuffix;
        }
    }

    public static String getCurrentDate() {
        Calendar cal = Calendar.getInstance();
        Date currentLocalTime = cal.getTime();
        // Uses the default locale and time zone, giving day, month and year separated by dashes.
        DateFormat date = new SimpleDateFormat("dd-MM-yyy");
        String localTime = date.format(currentLocalTime);
        return localTime;
    }

    /**
     * Delete temporary cache
     *
     * @param context - app context
     */
    public static void trimCache(Context context) {
        // The message is logged before deletion is attempted, and it appears even if deletion
        // fails.
        Log.i(TAG, "cache cleared.");
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                // The cache directory itself is removed along with its contents, and any exception
                // during deletion is swallowed.
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first, so children go before their parent. It stops at the first child that
     * cannot be deleted and returns false, leaving the rest in place. A plain file skips the loop
     * and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public static String setImageName(int position) {
        String img_name = "";
        // Slot 0 is the default photo and slots 1 to 5 are extra photos; any other position gives
        // "".
        switch (position) {
            case 0:
                img_name = "DefaultPhoto";
                break;
            case 1:
                img_name = "photo1";
                break;
            case 2:
                img_name = "photo2";
                break;
            case 3:
                img_name = "photo3";
                break;
            case 4:
                img_name = "photo4";
                break;
            case 5:
                img_name = "photo5";
                break;
        }
        return img_name;
    }

    public static void setBadgeCount(Context context, LayerDrawable icon, int count) {

        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        // Reusing an existing BadgeDrawable means repeated calls update the same layer instead of
        // stacking new drawables.
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }
        badge.setCount(count);
        // mutate() is called before the layer is replaced so that the change does not spread to
        // other drawables sharing the same constant state.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    public static List<String> getNumberArray(String value) {
        List<String> numberArray = new ArrayList<>();
        int count = 0;
        // "No Brothers" and "No Sisters" give an empty list. Any other text must parse as an
        // integer or Integer.valueOf throws NumberFormatException, which is not caught.
        if (!value.equalsIgnoreCase("No Brothers") && !value.equalsIgnoreCase("No Sisters")) {
            int limit = Integer.valueOf(value);
            if (limit != 0) {
                // A count of 3 yields "1", "2", "3" followed by "None". A count of 0 yields an
                // empty list.
                for (int i = 0; i < limit; i++) {
                    count++;
                    numberArray.add("" + count);
                }
                numberArray.add("None");
            }
        }
        return numberArray;
    }

    public static List<String> getAgeArray() {
        List<String> numberArray = new ArrayList<>();
        Calendar calender = Calendar.getInstance();
        int limit = Integer.valueOf(calender.get(Calendar.YEAR));
        // The list holds birth years for ages 18 to 65, in ascending order. With current year Y it
        // runs from Y-65 to Y-18, which is 48 entries.
        int yearMin = limit - 65;
        int yearMax = limit - 18;
        if (limit != 0) {
            for (int i = yearMin; i <= yearMax; i++) {
                numberArray.add("" + yearMin);
                yearMin++;
            }
        }
        return numberArray;
    }

    public static int getAgeDifference(String year) {
        Calendar calender = Calendar.getInstance();
        int currentYear = Integer.valueOf(calender.get(Calendar.YEAR));
        int userYear = 0;
        // Both a null and a non-numeric year raise NumberFormatException and give 0. The absolute
        // value is taken, so a year 30 before or after the current one gives 30.
        try {
            userYear = Integer.valueOf(year);
        } catch (NumberFormatException e) {
            return 0;
        }
        return Math.abs(currentYear - userYear);
    }

    public static MaterialDialog ShowDialog(Context context, int heading, int content, int pos_content, int neg_content) {
        // All four ints are string resource ids, and the dialog is shown before it is returned.
        return new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(heading)
                .content(content)
                .positiveText(pos_content)
                .negativeText(neg_content)
                .show();
    }

    public static String setDefaultPhoto(String default_photo, String facebook) {
        String defaultPhoto = "";
        // A valid default_photo always wins and is prefixed with the media host, whatever facebook
        // holds. Failing that, a valid facebook path is used as given, and if neither is valid a
        // fixed placeholder image URL is returned.
        if (!isPathValid(facebook) && isPathValid(default_photo)) {
            defaultPhoto = "https://media-host.example/" + default_photo;
        } else if (isPathValid(facebook) && !isPathValid(default_photo)) {
            defaultPhoto = facebook;
        } else if (!isPathValid(facebook) && !isPathValid(default_photo)) {
            defaultPhoto = "https://site-host.example/images/user.png";
        } else if (isPathValid(facebook) && isPathValid(default_photo)) {
            defaultPhoto = "https://media-host.example/" + default_photo;
        } else {
            defaultPhoto = "https://site-host.example/images/user.png";
        }
        return defaultPhoto;

    }

    public static int getPhotosCount(List<String> photoURLs) {
        int count = 0;
        for (int i = 0; i < photoURLs.size(); i++) {
            // Null, empty and "0" entries, with or without a host prefix, are not counted.
            if (isPathValid(photoURLs.get(i))) {
                count++;
            }
        }
        return count;
    }


    public static String getExpiryTime(Long time, int months, boolean current_time) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("E d, MMMM yyyy , hh:mm a");
        Calendar calendar = Calendar.getInstance();
        // When current_time is true, time is read as seconds and scaled to milliseconds; otherwise
        // it is already milliseconds.
        if (current_time) {
            calendar.setTimeInMillis(time * 1000);
        } else {
            calendar.setTimeInMillis(time);
        }
        String startDate = formatter.format(calendar.getTime());
        // Formatting and parsing back with a pattern that stops at minutes drops seconds and
        // milliseconds before the months are added. A ParseException from this step reaches the
        // caller.
        Date d = formatter.parse(startDate);
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Calendar clamps the day when needed, so day 31 plus one month lands on the last day of a
        // shorter month.
        c.add(Calendar.MONTH, months);

        SimpleDateFormat formatter1 = new SimpleDateFormat("E d, MMMM yyyy , hh:mm a");
        Date endDate = new Date(c.getTimeInMillis());
        return formatter1.format(endDate);

    }

    public static String getTime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("E d, MMMM yyyy , hh:mm a");
        Calendar calendar = Calendar.getInstance();
        // time is in milliseconds and is rendered in the default locale and time zone, using the
        // same pattern as getExpiryTime.
        calendar.setTimeInMillis(time);
        String formattedDate = formatter.format(calendar.getTime());
        return formattedDate;
    }

    public static String formatTime(String time) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            TimeZone timeZone = TimeZone.getTimeZone("UTC");
            // The input is read as UTC, and format1 renders it in the device's default time zone.
            format.setTimeZone(timeZone);
            Date newDate = null;
            try {
                newDate = format.parse(time);
            } catch (ParseException e) {
            }
            SimpleDateFormat format1 = new SimpleDateFormat("EEE, MMMM d, yyyy hh:mm a");
            // An unparseable time leaves newDate null, so formatting throws; the catch then
            // returns the input unchanged, and a null input returns null.
            String formatted = format1.format(newDate);
            return formatted;
        } catch (NullPointerException e) {
            return time;
        }
    }

    public static String getCurrentTime() {
        Date currentTime = new Date(System.currentTimeMillis());
        // Uses the same pattern that getTimeDifference parses, in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String result = sdf.format(currentTime);
        return result;
    }

    public static String getEndTime() {
        Date currentTime = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        // The result is exactly one hour after now, so passing getCurrentTime and this value to
        // getTimeDifference gives 3,600,000.
        calendar.add(Calendar.HOUR, 1);
        String result = sdf.format(calendar.getTime());
        return result;
    }

    public static int getTimeDifference(String startTime, String endTime) {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String result = "";
        try {
            Date startTimeToCompare = sdf.parse(startTime);
            Date endTimeToCompare = sdf.parse(endTime);
            long millis = endTimeToCompare.getTime() - startTimeToCompare.getTime();

            int Hours = (int) (millis / (1000 * 60 * 60));
            int Mins = (int) (millis % (1000 * 60 * 60));
            result = Hours + ":" + Mins;
            // The return value is milliseconds, not hours. It is capped only at Integer.MAX_VALUE
            // and is negative when endTime is before startTime. Text that cannot be parsed gives
            // 0.
            return (int) Math.min(millis, Integer.MAX_VALUE);
        } catch (ParseException e) {
        }
        return 0;
    }
}
