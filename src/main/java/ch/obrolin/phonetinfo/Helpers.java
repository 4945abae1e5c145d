/*
 * Static utilities that the rest of the app calls for several jobs: reading files and hidden
 * system properties, and formatting sizes, frequencies, power, dates and IP addresses. They also
 * export text reports, open URLs and settings screens, and apply the saved dark-theme choice. Most
 * methods catch exceptions and fall back to a default value, a log entry or a Toast instead of
 * throwing. Exporting spans calls that share one private file: saveData writes it and returns a
 * create-document Intent, and writeFileToUri later copies it to the Uri the user picked. sendData
 * writes the same file name and shares it through a FileProvider. The nested getPackageDetails
 * class and the enums hold no fields.
 */
package ch.obrolin.phonetinfo;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textview.MaterialTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class Helpers {

    /**
     * Log tag for every Log.e call in this class.
     */
    private static final String TAG = "PhoNetInfo";


    /**************************************************************************************************
     ************************ cmdCat ******************************************************************
     *************************************************************************************************/
    public static String cmdCat(String mFileName) {
        /** cmdCat ******************************************************************/
        String[] command = {"cat",mFileName};
        StringBuilder mOutput = new StringBuilder();

        try {
            // The command runs as an argument array without a shell, so the file name reaches cat
            // literally with no wildcard or variable expansion. Only standard output is read, so
            // an error message from cat never ends up in the result.
            ProcessBuilder pb = new ProcessBuilder(command);
            Process process = pb.start();
            InputStream in = process.getInputStream();
            int c;
            // Reads one byte at a time and casts it straight to char, so ASCII text comes through
            // unchanged but a multi-byte UTF-8 character turns into several separate chars.
            while ((c = in.read()) != -1) {
                mOutput.append((char)c);
            }
            // Closes the process's streams once its output is read.
            process.destroy();
        }
        catch (Exception ignored) {
            // Any failure, such as the process not starting, yields an empty string, the same
            // result as an empty file.
            return "";
        }

        return mOutput.toString();
    }


    /**************************************************************************************************
     ************************ GetSystemProperty *******************************************************
     *************************************************************************************************/
    public static String GetSystemProperty(String key, String defValue) {
        /** GetSystemProperty *******************************************************/
        String value = defValue;

        try {
            // SystemProperties is reached by reflection because it is not public API; get(String)
            // is static, so the Class object passed to invoke as receiver is ignored.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            value = (String)get.invoke(c, key);
            // A missing property comes back empty, and an empty or null result is replaced by
            // defValue.
            if (TextUtils.isEmpty(value)) value = defValue;
        }
        catch (Exception e) {
            // value still holds defValue at this point, so a reflection failure returns the
            // default.
            Log.e(TAG, "Exception in GetSystemProperty. Helpers.java: " + e);
        }

        return value;
    }


    /**************************************************************************************************
     ************************ GetSELinuxStatus ********************************************************
     *************************************************************************************************/
    public static String GetSELinuxStatus(Context context, String defValue) {
        /** GetSELinuxStatus ********************************************************/
        String value = defValue;
        boolean isEnabled;
        boolean isEnforcing;
        String mEnProp, mEnfProp;

        try {
            // Both SELinux checks are hidden static methods called by reflection. If any lookup or
            // call throws, value is never overwritten and defValue is returned, never a half-built
            // string.
            Class<?> c = Class.forName("android.os.SELinux");
            Method get_isEnabled = Class.forName("android.os.SELinux").getMethod("isSELinuxEnabled");
            isEnabled = (boolean)get_isEnabled.invoke(c);
            Method get_isEnforcing = Class.forName("android.os.SELinux").getMethod("isSELinuxEnforced");
            isEnforcing = (boolean)get_isEnforcing.invoke(c);

            if (isEnabled) mEnProp = context.getString(R.string.textEnabled);
            else mEnProp = context.getString(R.string.textDisabled);

            if (isEnforcing) mEnfProp = context.getString(R.string.textEnforcing);
            else mEnfProp = context.getString(R.string.textPermissive);

            // Joins the two localized words with " / ", the enabled or disabled text first and the
            // enforcing or permissive text second.
            value = String.format(Locale.getDefault(), "%1$s / %2$s", mEnProp, mEnfProp);
        }
        catch (Exception e) {
            Log.e(TAG, "Exception in GetSELinux. Helpers.java: " + e);
        }

        return value;
    }


    /**************************************************************************************************
     ************************ FormatBytes *************************************************************
     *************************************************************************************************/
    public static String FormatBytes(long bytes) {

        // The index into sizeN rises by one per division by 1024; a long stays below 8 EB, so
        // index 6 is the highest reachable.
        String[] sizeN = {"B", "KB", "MB", "GB", "TB", "PB", "EB"};
        int i = 0;
        double mTmpBytes = bytes;

        // Only values strictly above 1024 are scaled, so 1024 itself prints as 1024.00 B, and zero
        // or negative input stays in bytes.
        if (bytes > 1024) {
            do {
                long mNextBytes = (bytes / 1024);
                // Stops before a division that would reach zero, so the shown value is at least 1
                // of its unit. For 1536 the first pass gives 1.5 with i = 1; the next quotient is
                // 0, so the result is "1.50 KB".
                if (mNextBytes <= 0) break;

                mTmpBytes = bytes / 1024.0;
                i++;
                bytes = mNextBytes;
            } while (true);
        }

        // Two decimals, using the default locale's decimal separator, so some locales print 1,50
        // KB.
        return String.format(Locale.getDefault(), "%1$.02f %2$s", mTmpBytes, sizeN[i]);
    }


    /**************************************************************************************************
     ************************ FormatSpeed *************************************************************
     *************************************************************************************************/
    public static String FormatSpeed(long bytes) {

        String[] sizeN = {"Hz", "KHz", "MHz", "GHz", "THz", "PHz", "EHz"};
        int i = 0;
        double mTmpBytes = bytes;

        // Same scheme as FormatBytes but in steps of 1000 with Hertz units and one decimal.
        // 2400000000 divides three times down to 2.4 and prints "2.4 GHz"; 1000 and below stay in
        // Hz.
        if (bytes > 1000) {
            do {
                long mNextBytes = (bytes / 1000);
                if (mNextBytes <= 0) break;

                mTmpBytes = bytes / 1000.0;
                i++;
                bytes = mNextBytes;
            } while (true);
        }

        return String.format(Locale.getDefault(),"%1$.01f %2$s", mTmpBytes, sizeN[i]);
    }


    /**************************************************************************************************
     ************************ FormatWatt **************************************************************
     *************************************************************************************************/
    public static String FormatWatt(double watt) {
        // Index 8 is plain watts; each step up or down the array scales the value by a factor of
        // 1000.
        String[] sizeN = {"yW","zW","aW","fW","pW","nW","\u00b5W","mW","W","kW","MW","GW","TW","PW","EW"};
        int i = 8;
        double mTmpValue = watt;

        // Above 1000 the loop keeps the last quotient that is still at least 1. 2500 becomes 2.5
        // at i = 9; the next division gives 0.0025 and stops, so the result is "2.5 kW". Exactly
        // 1000 stays "1000.0 W".
        if (watt > 1000) {
            do {
                mTmpValue = watt;
                watt = (watt / 1000);
                if (watt < 1) break;

                i++;
            } while (true);
        }
        else if (watt > 0 && watt < 1) {
            // Between 0 and 1 the value is multiplied until the next product would reach 1000.
            // 0.0025 becomes 2.5 at i = 7; the next product is 2500 and stops, giving "2.5 mW".
            // Zero, negatives and values from 1 to 1000 print unchanged in W.
            do {
                mTmpValue = watt;
                watt = (watt * 1000);
                if (watt >= 1000) break;

                i--;
            } while (true);
        }

        return String.format(Locale.getDefault(),"%1$.01f %2$s",mTmpValue,sizeN[i]);
    }


    /**************************************************************************************************
     ************************ FormatEpochTimeStamp ****************************************************
     *************************************************************************************************/
    public static String FormatEpochTimeStamp(long mTimeStamp) {
        /** FormatEpochTimeStamp ****************************************************/
        String mTime;

        try {
            // Date takes milliseconds since the Unix epoch, so a count in seconds would show a day
            // in January 1970. The FULL date style shows weekday, day, month and year with no time
            // of day.
            Date mDate = new Date(mTimeStamp);
            DateFormat mDF = SimpleDateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
            mTime = mDF.format(mDate);
        }
        catch (Exception e) {
            // If formatting fails, the raw number is returned as text.
            mTime = String.valueOf(mTimeStamp);
        }

        return mTime;
    }


    /**************************************************************************************************
     ************************ FormatStandardDate ******************************************************
     *************************************************************************************************/
    public static String FormatStandardDate(String mDateStr) {
        /** FormatStandardDate ******************************************************/
        String[] mSdf = {"yyyy-MM-dd", "yyyyMMdd", "yyyy.MM.dd"};

        /** Try each known format and convert the first match to a FormattedDate */
        for (String s : Arrays.asList(mSdf)) {
            try {
                // Patterns are tried in array order, and the first whose parse does not throw
                // wins. They use the default locale and lenient parsing, and parse stops once the
                // pattern is satisfied, so trailing text is ignored.
                Date mDate = new SimpleDateFormat(s).parse(mDateStr);
                if (mDate != null) {
                    DateFormat mDF = SimpleDateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
                    return mDF.format(mDate);
                }
            }
            catch (Exception e) {
                // An exception here only means this pattern did not fit; it is logged and the next
                // pattern is tried.
                Log.e(TAG, "Exception in FormatStandardDate (SimpleDateFormat). Helpers.java: " + e);
            }
        }

        // When no pattern matches, the input comes back unchanged; a null input passes through
        // String.valueOf as the text "null".
        return String.valueOf(mDateStr);
    }


    /**************************************************************************************************
     ************************ formatIpAddress *********************************************************
     *************************************************************************************************/
    public static String formatIpAddress(int ipAddress, String defValue) {
        /** Convert the integer address to network byte order before building the InetAddress **/
        byte[] bPublic = BigInteger.valueOf(ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN) ? Integer.reverseBytes(ipAddress) : ipAddress).toByteArray();
        // On little-endian hardware reverseBytes moves the lowest byte of the int to the top, so
        // the array starts with it as the first octet. BigInteger.toByteArray keeps only the bytes
        // the signed value needs, while getByAddress accepts only 4 or 16 bytes. Any other length
        // throws and ends in defValue.
        try {
            InetAddress pub = InetAddress.getByAddress(bPublic);
            return pub.getHostAddress();
        }
        catch (Exception ignored) { }

        return defValue;
    }


    /**************************************************************************************************
     ************************ removeLineBreaks ********************************************************
     *************************************************************************************************/
    public static String removeLineBreaks(String myStr) {
        // Removes every CR, LF and CRLF; a null argument throws NullPointerException, since
        // nothing is caught here.
        return myStr.replaceAll("\\r\\n|\\r|\\n", "");
    }


    /**************************************************************************************************
     ************************ removeSpecificChars *****************************************************
     *************************************************************************************************/
    public static String removeSpecificChars(String myStr, String regexP) {
        // regexP is a regular expression, not a list of characters, so "." removes every
        // character; metacharacters meant literally must be escaped.
        return myStr.replaceAll(regexP, "");
    }


    /**************************************************************************************************
     ************************ isNumeric ***************************************************************
     *************************************************************************************************/
    public static Boolean isNumeric(String myStr) {
        // Whole-string match: an optional leading minus, at least one digit, and an optional
        // fraction with at least one digit. "-12.5" passes, while "+1", "1.", ".5", "1e3" and ""
        // fail; the result is a boxed Boolean.
        String NUMERIC_REGEX_MATCHER = "-?\\d+(\\.\\d+)?";
        return myStr.matches(NUMERIC_REGEX_MATCHER);
    }


    /**************************************************************************************************
     ************************ saveData ****************************************************************
     *************************************************************************************************/
    public static Intent saveData(Context mContext, StringBuilder data, String filename, String fileEnding, String mCategory) {
        /** saveData ****************************************************************/
        final String mDateStr = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
        // The suggested document title carries the category and a timestamp but no extension; the
        // create-document type below is text/csv whatever fileEnding is.
        final String mFilePathN = "\u202A" + filename + "_" + mCategory + "_" + mDateStr;
        // The private file name depends only on filename and fileEnding, so each call overwrites
        // the previous export, and writeFileToUri must later get the same two values to find it.
        final String mFileName = "\u202A" + filename + "." + fileEnding;
        Intent mOutputFileIntent = null;

        try {
            // Create / Open File
            FileOutputStream fileOutputStream;
            // MODE_PRIVATE truncates any existing file of that name in the app's internal files
            // directory.
            fileOutputStream = mContext.openFileOutput(mFileName, Context.MODE_PRIVATE);

            // Write byte order mark used to signal UTF-8 encoding
            fileOutputStream.write(0xef);
            fileOutputStream.write(0xbb);
            fileOutputStream.write(0xbf);

            // Write data to file
            PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8));
            // The writer wraps the stream only after the marker bytes, so they remain the first
            // bytes in the file and the report follows as UTF-8.
            printWriter.write(data.toString());

            // Flush data and close file
            printWriter.flush();
            // Closing the PrintWriter also closes the underlying FileOutputStream, so the two
            // calls after it have nothing left to write.
            printWriter.close();
            fileOutputStream.flush();
            fileOutputStream.close();

            // The Intent is built only after the file is fully written. The caller must launch it
            // and hand the chosen Uri to writeFileToUri, since nothing is copied to shared storage
            // here.
            mOutputFileIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            mOutputFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
            mOutputFileIntent.setType("text/csv");
            mOutputFileIntent.putExtra(Intent.EXTRA_TITLE, mFilePathN);
        }
        catch (Exception e) {
            // On failure a Toast shows the error and null is returned, so callers have to check
            // before launching.
            Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(R.string.export_dialog_savingError) + ": " + e, Toast.LENGTH_LONG).show();
        }

        return mOutputFileIntent;
    }


    /**************************************************************************************************
     ************************ sendData ****************************************************************
     *************************************************************************************************/
    public static void sendData(Context mContext, StringBuilder data, String filename, String fileEnding, String mCategory) {
        /** sendData ****************************************************************/
        String mDateStr = new SimpleDateFormat("yyyy-MM-dd@HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
        // Same private file name as saveData, so sending also overwrites an earlier export.
        String mFile = "\u202A" + filename + "." + fileEnding;
        Intent mIntent;

        FileOutputStream fileOutputStream;
        PrintWriter printWriter;

        // Define subject and body text
        String mSubject = mContext.getResources().getString(R.string.export_dialog_subject);
        // The body lists the category and the send time; this timestamp separates date and time
        // with "@", unlike the "_" in saveData's title.
        String mText = mContext.getResources().getString(R.string.export_dialog_text1)
                + "\n\n"
                + mContext.getResources().getString(R.string.textCategory) + ": " + mCategory
                + "\n"
                + mContext.getResources().getString(R.string.textTimestamp) + ": " + mDateStr
                + "\n\n"
                + mContext.getResources().getString(R.string.export_dialog_text2);
        String mChooserTitle = mContext.getResources().getString(R.string.export_dialog_activityMsg);

        try {
            //Create / Open file
            fileOutputStream = mContext.openFileOutput(mFile, Context.MODE_PRIVATE);

            // Write byte order mark used to signal UTF-8 encoding
            fileOutputStream.write(0xef);
            fileOutputStream.write(0xbb);
            fileOutputStream.write(0xbf);

            // Write header and report to file
            printWriter = new PrintWriter(new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8));
            printWriter.write(data.toString());

            // Flush data and close file
            printWriter.flush();
            printWriter.close();
            fileOutputStream.flush();
            fileOutputStream.close();

            // Share the file through the FileProvider
            Uri mUri = FileProvider.getUriForFile(mContext,
                    "ch.obrolin.phonetinfo.fileprovider",
                    new File(mContext.getFilesDir(), mFile));

            // getUriForFile above throws IllegalArgumentException unless a provider with this
            // exact authority covers the files directory; that exception lands in the catch below.
            mIntent = new Intent(Intent.ACTION_SEND);
            mIntent.setType("text/csv");
            mIntent.putExtra(Intent.EXTRA_SUBJECT, mSubject); //Add subject
            mIntent.putExtra(Intent.EXTRA_TEXT, mText); //Add email text
            mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mIntent.putExtra(Intent.EXTRA_STREAM, mUri);
            // FLAG_GRANT_READ_URI_PERMISSION covers the Intent's data and ClipData URIs, so
            // putting the file Uri in ClipData as well as EXTRA_STREAM lets the receiving app read
            // it.
            mIntent.setClipData(ClipData.newRawUri("", mUri));

            // Start mIntent
            if (mIntent.resolveActivity(mContext.getPackageManager()) != null)
                mContext.startActivity(Intent.createChooser(mIntent, mChooserTitle));
            else
                Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(R.string.export_dialog_sendingError), Toast.LENGTH_LONG).show();
        }
        catch (Exception e) {
            // A failure in writing, building the Uri or starting the chooser shows the sending
            // error with the exception text; the caller gets no result either way.
            Toast.makeText(mContext.getApplicationContext(),
                    mContext.getResources().getString(R.string.export_dialog_sendingError) + ": " + e,
                    Toast.LENGTH_LONG).show();
        }
    }


    /**************************************************************************************************
     ************************ writeFileToUri **********************************************************
     *************************************************************************************************/
    public static void writeFileToUri(Context mContext, Uri uri, String filename, String fileEnding) {
        /** writeFileToUri **********************************************************/
        try {
            // Reads the private file saveData wrote, so this must run after saveData with the same
            // filename and fileEnding; a missing file throws FileNotFoundException, which is
            // logged, and nothing is written.
            InputStream inputStream = mContext.openFileInput("\u202A" + filename + "." + fileEnding);

            InputStreamReader inputStreamReader =
                    new InputStreamReader(inputStream, StandardCharsets.UTF_8);

            OutputStream fileOutputStream = mContext.getContentResolver().openOutputStream(uri);

            OutputStreamWriter outputStreamWriter =
                    new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8);

            char[] buf = new char[1024];
            int len;
            // Copies 1024 chars at a time, decoding and re-encoding as UTF-8. The leading byte
            // order mark decodes to a character and is written back, so the copy keeps it.
            while ((len = inputStreamReader.read(buf)) != -1){
                outputStreamWriter.write(buf, 0, len);
            }

            outputStreamWriter.flush();
            outputStreamWriter.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            inputStreamReader.close();
            inputStream.close();
        }
        catch (IOException e) {
            // An I/O failure is only logged; the method returns normally either way.
            Log.e(TAG, "Exception in writeFileToUri. Helpers.java: " + e);
        }
    }


    /**************************************************************************************************
     ************************ openStoreUrl *******************************************************
     *************************************************************************************************/
    public static void openStoreUrl(Activity mActivity, String mUrl) {
        /** openStoreUrl ************************************************************/
        try {
            Intent URLIntent = new Intent(Intent.ACTION_VIEW);
            URLIntent.setData(Uri.parse(mUrl));
            // Restricting the Intent to the Play Store package makes startActivity throw when that
            // app is missing or cannot handle the URL, which triggers the fallback below with the
            // same URL.
            URLIntent.setPackage("com.android.vending");
            mActivity.startActivity(URLIntent);
        }
        catch (Exception e) {
            openInternetUrl(mActivity, mUrl);
            Log.e(TAG, "Exception in openStoreUrl: "+ e);
        }
    }


    /**************************************************************************************************
     ************************ openInternetUrl **********************************************************
     *************************************************************************************************/
    public static void openInternetUrl(Activity mActivity, String mUrl) {
        /** openInternetUrl *********************************************************/
        try {
            Intent URLIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
            mActivity.startActivity(URLIntent);
        }
        catch (Exception e) {
            // Failures, such as no app able to open the URL, are only logged; the user sees
            // nothing.
            Log.e(TAG, "Exception in openInternetUrl: " + e);
        }
    }


    /**************************************************************************************************
     ************************ showTrialDialog *********************************************************
     *************************************************************************************************/
    public static void showTrialDialog(Context mContext, Activity mActivity) {

        try {
            MaterialAlertDialogBuilder mBuilder = new MaterialAlertDialogBuilder(mContext);
            // The builder uses mContext, while the layout is inflated through mActivity's
            // inflater; the null parent leaves the dialog to supply the container.
            LayoutInflater mInflater = mActivity.getLayoutInflater();
            View mTrialDialogView = mInflater.inflate(R.layout.trial_dialog, null);

            mBuilder.setView(mTrialDialogView);

            mBuilder.setTitle(mContext.getString(R.string.trial_dialog_title));

            MaterialTextView mTxtClick = mTrialDialogView.findViewById(R.id.trialLinks);
            String mTrialLinkTxt = mContext.getResources().getString(R.string.trial_dialog_message2);
            // The underline is set on the paint, not with spans, so the whole text looks like a
            // link; tapping it opens the paid store listing.
            mTxtClick.getPaint().setUnderlineText(true);
            mTxtClick.setText(mTrialLinkTxt);
            mTxtClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openStoreUrl(mActivity, mContext.getResources().getString(R.string.store_url_paid));
                }
            });

            String mTrialMessage = mContext.getString(R.string.trial_dialog_message);
            MaterialTextView mTxtTrialMsg = mTrialDialogView.findViewById(R.id.trialTxt);
            mTxtTrialMsg.setText(mTrialMessage);

            // The only button is the negative one, labelled OK, and it just cancels the dialog.
            mBuilder.setNegativeButton(mContext.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface mDialog, int which) {
                    mDialog.cancel();
                }
            });

            mBuilder.show();
        }
        catch (Exception e) {
            // Any failure while building or showing the dialog is logged and no dialog appears.
            Log.e(TAG, "Exception in showTrialDialog. Helpers.java: " + e);
        }
    }


    /**************************************************************************************************
     ************************ setDarkThemeMode ********************************************************
     *************************************************************************************************/
    public static void setDarkThemeMode(Context context) {
        try {
            SharedPreferences mSP = PreferenceManager.getDefaultSharedPreferences(context);
            // The preference is stored as a string and parsed; a missing key counts as "0". Text
            // that is not a number throws NumberFormatException, which is logged and leaves the
            // night mode untouched.
            int currentTheme = Integer.parseInt(
                    mSP.getString("KEY_SP_SETTINGS_MAIN_DARK_THEME_SEL", "0"));

            switch(currentTheme) {
                case 0:
                    // Follow the system setting from Android 10 (Q) on, otherwise the battery saver
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    else AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
                    break;
                case 1:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    break;
                case 2:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    break;
                // Any other number, such as 3, selects MODE_NIGHT_UNSPECIFIED.
                default:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Exception in setDarkThemeMode. Helpers.java: " + e);
        }
    }


    /**************************************************************************************************
     ************************ openAndroidApplicationSettings ******************************************
     *************************************************************************************************/
    public static void openAndroidApplicationSettings(Context context, boolean newTask) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The Uri is built from APPLICATION_ID, so this always opens this app's own details
            // page.
            Uri uri = Uri.fromParts("package",
                                    BuildConfig.APPLICATION_ID,
                                    null);
            intent.setData(uri);

            // newTask should be true when context is not an Activity, because starting an activity
            // from such a context requires FLAG_ACTIVITY_NEW_TASK. setFlags replaces all flags,
            // and none were set before.
            if (newTask)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        }
        catch (Exception e) {
            Log.e(TAG, "Exception in openAndroidApplicationSettings. Helpers.java: " + e);
        }
    }


    /**************************************************************************************************
     ************************ showSimpleSnackbar ******************************************************
     *************************************************************************************************/
    public static void showSimpleSnackbar(View rootLayout, View anchorView, CharSequence text, int duration) {
        /** showSimpleSnackbar ******************************************************/
        if (rootLayout != null) {
            // With a null rootLayout the call does nothing.
            Snackbar mSimpleSnackbar;

            // An anchor places the snackbar above anchorView; both branches fade it in and out.
            // duration takes a Snackbar length constant or a time in milliseconds.
            if (anchorView != null) {
                mSimpleSnackbar = Snackbar.make(rootLayout, text, duration);
                mSimpleSnackbar.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_FADE);
                mSimpleSnackbar.setAnchorView(anchorView);
                mSimpleSnackbar.show();

            }
            else {
                mSimpleSnackbar = Snackbar.make(rootLayout, text, duration);
                mSimpleSnackbar.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_FADE);
                mSimpleSnackbar.show();
            }
        }
    }


    /**************************************************************************************************
     ************************ Android API dependent flags *********************************************
     *************************************************************************************************/
    public static class getPackageDetails {
        /**
         * These are instance methods of a nested static class, so callers create a
         * getPackageDetails object first. The result is 0 when the package is not installed or the
         * lookup fails.
         */
        public long getVersionCode(Context context, String packageName) {
            long versionCode = 0;
            try {
                PackageInfo androidPackage = context
                        .getPackageManager()
                        .getPackageInfo(packageName,
                                        0);

                // API 28 (P) and later, TIRAMISU included, read getLongVersionCode, which also
                // carries the major version in its upper 32 bits. Older releases only have the int
                // field.
                if      (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    versionCode = androidPackage.getLongVersionCode();
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    versionCode = androidPackage.getLongVersionCode();
                else
                    versionCode = androidPackage.versionCode;
            }
            catch (Exception e) {
                Log.e(TAG, "Exception in getPackageDetails. Helpers.java: " + e);
            }

            return versionCode;
        }

        public String getVersionName(Context context, String packageName) {
            // Starts as the localized not-available text, so a failed lookup returns that instead
            // of throwing.
            String versionName = context.getResources().getString(R.string.textNotAvailable);
            try {
                PackageInfo androidPackage = context
                        .getPackageManager()
                        .getPackageInfo(packageName, 0);

                versionName = androidPackage.versionName;
            }
            catch (Exception e) {
                Log.e(TAG, "Exception in getPackageDetails. Helpers.java: " + e);
            }

            return versionName;
        }
    }


    /**************************************************************************************************
     ************************ Enums *******************************************************************
     *************************************************************************************************/
    public enum SceneMode {
        /**
         * Ordinals follow declaration order from 0: DISABLED is 0, LOW_LIGHT 19, and DEV_SPEC_1 to
         * DEV_SPEC_28 take 20 to 47. Inserting or reordering constants shifts every later ordinal.
         */
        DISABLED,
        FACE_PRIORITY,
        ACTION,
        PORTRAIT,
        LANDSCAPE,
        NIGHT,
        NIGHT_PORTRAIT,
        THEATRE,
        BEACH,
        SNOW,
        SUNSET,
        STEADYPHOTO,
        FIREWORKS,
        SPORTS,
        PARTY,
        CANDLELIGHT,
        BARCODE,
        HIGH_SPEED_VIDEO,
        HDR,
        LOW_LIGHT,
        DEV_SPEC_1,
        DEV_SPEC_2,
        DEV_SPEC_3,
        DEV_SPEC_4,
        DEV_SPEC_5,
        DEV_SPEC_6,
        DEV_SPEC_7,
        DEV_SPEC_8,
        DEV_SPEC_9,
        DEV_SPEC_10,
        DEV_SPEC_11,
        DEV_SPEC_12,
        DEV_SPEC_13,
        DEV_SPEC_14,
        DEV_SPEC_15,
        DEV_SPEC_16,
        DEV_SPEC_17,
        DEV_SPEC_18,
        DEV_SPEC_19,
        DEV_SPEC_20,
        DEV_SPEC_21,
        DEV_SPEC_22,
        DEV_SPEC_23,
        DEV_SPEC_24,
        DEV_SPEC_25,
        DEV_SPEC_26,
        DEV_SPEC_27,
        DEV_SPEC_28
    }


    public enum WhiteBalance {
        /**
         * Nine constants, OFF at ordinal 0 and AUTO at 1, the rest following in the order listed.
         */
        OFF,
        AUTO,
        CLOUDY_DAYLIGHT,
        DAYLIGHT,
        FLUORESCENT,
        INCANDESCENT,
        SHADE,
        TWILIGHT,
        WARM_FLUORESCENT
    }


    public enum AeMode {
        /**
         * Seven constants with ordinals 0 to 6 in the order listed.
         */
        OFF,
        ON,
        ON_AUTO_FLASH,
        ON_ALWAYS_FLASH,
        ON_AUTO_FLASH_REDEYE,
        ON_EXTERNAL_FLASH,
        ON_LOW_LIGHT_BOOST_BRIGHTNESS_PRIORITY
    }


    public enum ColorFilterArrangement {
        /**
         * The four two-by-two patterns take ordinals 0 to 3, followed by RGB, MONO and NIR at 4 to
         * 6.
         */
        RGGB,
        GRBG,
        GBRG,
        BGGR,
        RGB,
        MONO,
        NIR
    }


    public enum AeAbMode {
        /**
         * Four constants with ordinals 0 to 3 in the order listed.
         */
        OFF,
        ON_50HZ,
        ON_60HZ,
        AUTO
    }


    public enum AfMode {
        OFF,
        AUTO,
        MACRO,
        CONTINUOUS_VIDEO,
        CONTINUOUS_PICTURE,
        EXTENDED_DOF
    }


    public enum GeMode {
        OFF,
        AUTO,
        USE_SCENE_MODE,
        OFF_KEEP_STATE,
        USE_EXTENDED_SCENE_MODE
    }


    public enum OsMode {
        OFF,
        ON
    }


    public enum FdMode {
        OFF,
        SIMPLE,
        FULL
    }


    public enum VsMode {
        OFF,
        ON,
        PREVIEW_STABILIZATION
    }


    public enum Effects {
        /**
         * Nine constants, OFF at ordinal 0 through AQUA at ordinal 8.
         */
        OFF,
        MONO,
        NEGATIVE,
        SOLARIZE,
        SEPIA,
        POSTERIZE,
        WHITEBOARD,
        BLACKBOARD,
        AQUA
    }

}
