/*
 * Builds a semicolon-separated device payload in two stages. collectJsPayload loads a bundled HTML
 * page into a WebView. The page's script reports a field string through a JsResultHolder bridge
 * while the calling thread waits up to five seconds. buildPayload then splits that string, forces
 * field 1, and fills the fixed slots the page left empty with values read locally: build model and
 * display, locale language, time zone offsets and DST flags, the current time, a system feature
 * flag and telephony network details. Text values pass through encodeValue, so they cannot add a
 * stray separator.
 */
package com.velraria.info;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class PayloadBuilder {
    private static String htmlTemplate;

    static {
        // The template is read once, at class load. Any failure, including a missing resource, is
        // swallowed and leaves htmlTemplate null.
        try (final InputStream in = PayloadBuilder.class
                    .getClassLoader()
                    .getResourceAsStream("com/deviceinsight/android/android.html")) {
            final StringBuilder sb = new StringBuilder();
            final int bufLen = 4*0x400; // 4KB
            byte[] buf = new byte[bufLen];
            int readLen;
            // Each chunk of up to 4096 bytes is decoded as UTF-8 by itself and appended to the
            // builder.
            while ((readLen = in.read(buf,0, bufLen)) != -1)
                sb.append(new String(buf, 0, readLen, "UTF-8"));
            htmlTemplate=sb.toString();}catch (Exception e){};
    }
    // Looks up hasSystemFeature by reflection; the last Boolean result obtained is kept.
    private static Boolean checkSystemFeature(PackageManager packageManager,String feature)
    {
        Boolean result = null;
        try
        {
            // Scans every declared method and invokes each one-argument hasSystemFeature with the
            // feature name. An exception, including one thrown by invoke, ends the scan and
            // returns what was found so far, or null if nothing was found.
            Method methods[] = PackageManager.class.getDeclaredMethods();
            for(int i = 0; i < methods.length; i++)
                if(methods[i].getName().equals("hasSystemFeature")
                        && methods[i].getParameterTypes().length == 1) {
                    Object value = methods[i].invoke(packageManager, feature);
                    if(value instanceof Boolean)
                        result = (Boolean)value;
                }
        }
        catch(Exception exception) { }
        return result;
    }
    private static String getModel() {
        String s = encodeValue(Build.MODEL == null ? "" : Build.MODEL.toString());
        return s;
    }



    /**
     * A fresh holder is made for each call, so a report from one call never carries into the next.
     */
    static String collectJsPayload(final Context context) throws PayloadException {
        JsResultHolder result = new JsResultHolder();

        return buildJsc(context,htmlTemplate,result);
    }
    private static String buildJsc(Context context, String htmlTemplate, final JsResultHolder result) throws PayloadException {
        final WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // The page's script reports back by calling setJscResult or setJscError on this bridge
        // object, under the interface name given here.
        webView.addJavascriptInterface(result, "DeviceInsight");
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.loadDataWithBaseURL(null,htmlTemplate,"text/html", "UTF-8", null);
        // The check and the wait both run under the holder's lock, which the bridge setters also
        // take. A report that arrives between the check and wait() is therefore not lost.
        synchronized (result) {
            try {
                // Unless the page has already reported, returns on notify or after 5000 ms. An
                // interrupt is ignored and treated like a timeout.
                if (result.jscResult == null && result.jscError == null)
                    result.wait(1000*5);
            } catch (InterruptedException e) {
            }
        }
        // The WebView is destroyed before the outcome is examined, whether or not the page
        // reported.
        webView.destroy();

        // An error takes precedence: if both fields were set, the error is thrown and the result
        // is discarded.
        if (result.jscError != null) {
            throw new PayloadException(result.jscError);
        }

        if (result.jscResult != null) {
            return result.jscResult;
        } else {
            // Reached when the wait ended with neither field set, as after the 5000 ms limit or an
            // interrupt.
            throw new PayloadException("Timeout while collecting JSC payload");
        }
    }
    static String buildPayload(Context context,String jscPayload) {
        // String.valueOf turns a null payload into the text null. collectJsPayload never returns
        // null, because it throws instead.
        StringBuilder stringbuilder = new StringBuilder(String.valueOf(jscPayload));
        // pad with empty fields so the fixed slot indices below exist
        stringbuilder.append(";;;;;;;;;;;;");
        // The limit -1 keeps trailing empty strings, so the twelve appended separators yield
        // twelve extra empty slots. For example, a page string "a;b" splits into 14 fields,
        // indices 0 to 13, and fillSlot then skips out-of-range indices such as 87.
        String array[] = stringbuilder.toString().split(";",-1);
        // Field 1 is overwritten unconditionally, unlike the slots below. The array always has at
        // least 13 fields, so index 1 exists.
        array[1] = "018";
        // fillSlot keeps any value the page already supplied, so these local readings only fill
        // gaps. Call order does not matter because every index is distinct.
        fillSlot(29, array, getModel());
        fillSlot(31, array, getBuildDisplay());
        fillSlot(32, array, getLocaleLanguage());
        fillSlot(44, array, getTimezoneOffset());
        fillSlot(55, array, getStandardOffset());
        fillSlot(56, array, getDaylightOffset());
        fillSlot(42, array, String.valueOf(TimeZone.getDefault().inDaylightTime(new Date())));
        fillSlot(41, array, String.valueOf(TimeZone.getDefault().useDaylightTime()));
        // One timestamp feeds both slot 43 (raw milliseconds) and slot 57 (full date and time in
        // the default locale), so the two agree.
        long l = System.currentTimeMillis();
        fillSlot(43, array, String.valueOf(l));
        fillSlot(57, array, encodeValue(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(new java.util.Date(l))));
        // A null from checkSystemFeature stays null through Objects.toString, and fillSlot stores
        // it as an empty string.
        fillSlot(83, array, Objects.toString(checkSystemFeature(context.getPackageManager(),"android.software.sip.voip"), null));
        fillSlot(84, array, getNetworkOperatorName(context));
        fillSlot(85, array, getNetworkCountryIso(context));
        fillSlot(86, array, getNetworkOperatorCode(context));
        fillSlot(87, array, getNetworkOperatorId(context));
        return TextUtils.join(";",array);
    }
    /**
     * Escapes in the style of JavaScript escape(). ASCII letters, digits and @*_+-./ pass through,
     * other chars below U+0100 become %XX, and the rest become %uXXXX. For example, "a b;中"
     * becomes "a%20b%3B%u4E2D". Works per UTF-16 char, so a surrogate pair yields two %u groups.
     */
    private static String encodeValue(String s) {
        StringBuilder stringbuilder = new StringBuilder();
        for(int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if(c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '@' || c == '*' || c == '_' || c == '+' || c == '-' || c == '.' || c == '/')
                stringbuilder.append(c);
            else
            if(c < '\u0100')
                stringbuilder.append(String.format("%%%02X", (int) c));
            else
                stringbuilder.append(String.format("%%u%04X", (int) c));
        }
        return stringbuilder.toString();
    }

    // Only fills slots that exist and are still empty.
    private static void fillSlot(int i, String slots[], String str) {
        if(i >= 0 && i < slots.length && slots[i] != null && slots[i].length() == 0)
            slots[i] = str == null ? "" : str;
    }
    private static String getBuildDisplay() {
        String s = encodeValue(Build.DISPLAY == null ? "" : Build.DISPLAY.toString());
        return s;
    }
    private static String getNetworkOperatorName(Context context) {
        TelephonyManager telephonymanager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the value is null, which fillSlot records as an empty slot.
        String s = telephonymanager != null ? encodeValue(telephonymanager.getNetworkOperatorName()) : null;
        return s;
    }
    private static String getLocaleLanguage() {
        String s = encodeValue(Locale.getDefault().getLanguage() == null ? "" : Locale.getDefault().getLanguage().toString());
        return s;
    }
    private static String getNetworkCountryIso(Context context) {
        TelephonyManager telephonymanager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String s = telephonymanager != null ? encodeValue(telephonymanager.getNetworkCountryIso()) : null;
        return s;
    }
    private static String getTimezoneOffset() {
        // Integer division truncates toward zero and drops any minutes, so UTC+5:30 gives 5 and
        // UTC-3:30 gives -3. The minus sign passes through encodeValue unchanged.
        Integer integer = Integer.valueOf(TimeZone.getDefault().getRawOffset() / 3600000);
        String s = encodeValue(integer == null ? "" : integer.toString());
        return s;
    }

    private static String getNetworkOperatorId(Context context) {
        TelephonyManager telephonymanager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String s = telephonymanager != null ? encodeValue(telephonymanager.getNetworkOperator()) : null;
        return s;
    }
    private static String getStandardOffset() {
            Calendar calendar = Calendar.getInstance();
            // Zone and DST offsets, taken on 1 January. The absolute
            // value is in minutes, so UTC-5 with no DST gives 300.
            calendar.set(2001, Calendar.JANUARY, 1);
            // Unlike getTimezoneOffset, this result drops the sign and includes any DST in effect
            // on that date. So UTC+1 and UTC-1, both without DST, give 60.
            int i = calendar.get(Calendar.ZONE_OFFSET);
            return encodeValue(String.format("%d",
                    Math.abs(i + calendar.get(Calendar.DST_OFFSET)) / 60000));
    }
    private static String getNetworkOperatorCode(Context context) {
        TelephonyManager telephonymanager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Slots 86 and 87 both receive the escaped getNetworkOperator value.
        String s = telephonymanager != null ? encodeValue(telephonymanager.getNetworkOperator()) : null;
        return s;
    }
    private static String getDaylightOffset() {
            Calendar calendar = Calendar.getInstance();
            // The July reading differs from the January one only where DST applies on one of the
            // two dates. For example, a UTC+1 zone with one hour of summer time gives 120 here and
            // 60 in getStandardOffset.
            calendar.set(2001, Calendar.JULY, 1);
            int i = calendar.get(Calendar.ZONE_OFFSET);
            return encodeValue(String.format("%d",
                    Math.abs(i + calendar.get(Calendar.DST_OFFSET)) / 60000));
    }
}
