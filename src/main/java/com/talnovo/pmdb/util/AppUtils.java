/*
 * Static helpers shared across the app: colored snackbars, keyboard and typeface helpers that also
 * touch ApplicationContext statics, and network and version lookups. They also cover string
 * checks, a per-install id kept through PreferenceStore, HMAC-SHA512 hex digests with two fixed
 * keys, and password-based encryption returned as Base64. The class keeps no state beyond its
 * constant key material. Most methods catch checked exceptions, print them and return a fallback
 * value instead of throwing.
 */
package com.talnovo.pmdb.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AppUtils {

    private static final char[] pbePassword = "PBE_PASSWORD_PLACEHOLDER".toCharArray();
    private static final byte[] pbeSalt = {0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Base64.DEFAULT wraps the output at 76 characters and ends it with a newline, so encrypted
     * text carries line breaks.
     */
    private static String encodeBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    public static void showRedSnackbar(View view, int msg) {
        showSnackbar(view, msg, ContextCompat.getColor(view.getContext(), R.color.red));
    }

    /**
     * A null view makes this a no-op, and a color of 0 keeps the default background. Text is
     * aligned to its start only on API 17 and up, where setTextAlignment exists.
     */
    private static void showSnackbar(View view, int msg, int backgroundColor) {
        if(view != null) {
            Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG);
            View snackView = snackbar.getView();
            if(backgroundColor != 0) {
                snackView.setBackgroundColor(backgroundColor);
            }
            TextView textView = (TextView) snackView.findViewById(R.id.snackbar_text);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            }
            snackbar.show();
        }
    }

    /**
     * Any exception is printed and swallowed. searchKeyboardOpen is cleared only when the hide
     * call returns normally.
     */
    public static void hideKeyboard(View v, Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            ApplicationContext.searchKeyboardOpen = false;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the font by content: any ASCII Latin letter anywhere in the text selects
     * iranSansMobileFont, otherwise iranSansFont. The pattern is compiled again on every call.
     */
    public static void applyTypeface(TextView view) {
        Pattern pattern = Pattern.compile("[a-zA-Z]");
        Matcher matcher = pattern.matcher(view.getText().toString());
        if (matcher.find()) {
            view.setTypeface(ApplicationContext.iranSansMobileFont);
        } else {
            view.setTypeface(ApplicationContext.iranSansFont);
        }
    }

    public static boolean isLoggedIn() {
        // The user counts as logged in whenever ApplicationContext holds a username.
        return ApplicationContext.username != null;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A connection that is still being set up counts as available, and having no active
        // network gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static boolean isNumeric(String input) {
        // Only one or more ASCII digits match, so "" and "-1" give false, and a null input throws.
        return input.matches("\\d+");
    }

    /**
     * Keeps only the digits and parses them: "a1-2b3" gives 123, and text without digits gives
     * null. More digits than a long can hold make Long.valueOf throw NumberFormatException.
     */
    public static Long parseLongDigits(String in) {
        in = in.replaceAll("\\D+", "");
        if(in.isEmpty()) return null;
        return Long.valueOf(in);
    }

    /**
     * Creates a random UUID on the first call and stores it, and later calls return the stored
     * value, so the id lasts until that preference is cleared.
     */
    public static String getInstallationId(Context context) {
        PreferenceStore pref = new PreferenceStore(context);
        String uuid = pref.getDeviceId();
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            pref.setDeviceId(uuid);
        }
        return uuid;
    }

    public static void showGreenSnackbar(View view, int msg) {
        showSnackbar(view, msg, ContextCompat.getColor(view.getContext(), R.color.green));
    }

    /**
     * Returns the HMAC-SHA512 of the UTF-8 bytes as 128 lower-case hex characters. If the Mac
     * setup fails, the exception is printed and "" is returned.
     */
    public static String hmacSha512Hex(String string) {
        String result = "";
        try {
            Mac mac = Mac.getInstance("HmacSHA512");
            SecretKeySpec secret = new SecretKeySpec("HMAC_KEY_PLACEHOLDER".getBytes(), "HmacSHA512");
            mac.init(secret);
            for (byte b : mac.doFinal(string.getBytes("UTF-8"))) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps exactly two
                // including a leading zero. Byte 0x0A gives 0x10A, "10a", then "0a"; byte -1 gives
                // 0x1FF, "1ff", then "ff".
                int i = (b & 0xFF) + 0x100;
                result += Integer.toString(i, 16).substring(1);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Stores "Android-" plus the version code, not the version name, in
     * ApplicationContext.appVersion. If the lookup fails, the previous value is left unchanged.
     */
    public static void setVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0);
            if(pInfo != null) {
                ApplicationContext.appVersion =
                        "Android-" + String.valueOf(pInfo.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void showPrimarySnackbar(View view, int msg) {
        showSnackbar(view, msg, ContextCompat.getColor(view.getContext(), R.color.primary_light));
    }

    /**
     * Returns the installed version code, or 1 when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        int result = 1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if(pInfo != null) {
                result = pInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Works exactly like hmacSha512Hex, but with a different key, so the two digests of the same
     * input differ.
     */
    public static String hmacSha512HexSecondary(String string) {
        String result = "";
        try {
            Mac mac = Mac.getInstance("HmacSHA512");
            SecretKeySpec secret = new SecretKeySpec("HMAC_SECONDARY_KEY_PLACEHOLDER".getBytes(), "HmacSHA512");
            mac.init(secret);
            for (byte b : mac.doFinal(string.getBytes("UTF-8"))) {
                int i = (b & 0xFF) + 0x100;
                result += Integer.toString(i, 16).substring(1);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps null and whitespace-only text to "" and returns any other text untrimmed.
     */
    public static String nonBlankOrEmpty(String rawText) {
        if (!isNotBlank(rawText)) return "";
        else return rawText;
    }

    public static boolean isNotBlank(String rawText) {
        return rawText != null && !rawText.trim().isEmpty();
    }

    /**
     * Removes only space characters, so tabs and newlines inside the text survive. Lower-casing
     * uses the default locale.
     */
    public static String normalizeForSearch(String in) {
        return in.trim().replace(" ", "").toLowerCase();
    }

    /**
     * Encrypts with PBEWithMD5AndDES using a fixed password, salt and 20 iterations, and returns
     * Base64. Every caught exception is printed and the input is returned unchanged, so the result
     * alone does not show whether encryption happened.
     */
    public static String encryptPbe(String in) {
        String encryptedText = in;
        try {
            // Create PBE key
            PBEKeySpec secretKeySpec = new PBEKeySpec(pbePassword);
            SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey pbeKey = keyFac.generateSecret(secretKeySpec);
            // Create and initialize cipher
            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            PBEParameterSpec parameterSpec = new PBEParameterSpec(pbeSalt, 20);
            pbeCipher.init(Cipher.ENCRYPT_MODE, pbeKey, parameterSpec);
            encryptedText = encodeBase64(pbeCipher.doFinal(in.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encryptedText;
    }
}
