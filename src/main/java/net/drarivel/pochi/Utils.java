/*
 * Maps the running app's package name to a build edition, and from that to a service class, a tab
 * count and a limit flag. It also checks running services, parses dates, turns drawables into
 * bitmaps, resizes them and converts them to and from 48x48 Base64 PNG strings. Two network
 * helpers fetch a page title and a site favicon with blocking HttpURLConnection calls. Both share
 * the mutable HTTPTIMEOUT. Neither throws: each logs the error and returns null.
 */
package net.drarivel.pochi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * One value per known package constant below, plus ETC for any other package name.
     */
    public enum PaymentMode {
        PRO,
        FREE,
        IROHA,
        POKEGO,
        ETC
    };
    /**
     * Milliseconds, used as both connect and read timeout by both network methods. It is a mutable
     * static, so changing it affects every later request.
     */
    public static int HTTPTIMEOUT = 6000;
    public static String FORCE_RELOAD_MODE_KEY_NAME = "IS_FORCE";
    public static String FORCE_RELOAD_DIFF_DIFF_LENGTH_KEY_NAME = "DIFF_LENGTH";
    public static final int DEFAULT_INTERVAL_SEC = 10;
    public static final String SEP = "\n";

    /**
     * These four names are compared by exact equality with context.getPackageName() in getAppMode,
     * getMotherClass, getTabCount and isLimit.
     */
    public static final String PAY_APP_PACKAGE_NAME = "net.drarivel.pochipro";
    public static final String FREE_APP_PACKAGE_NAME = "net.drarivel.pochifree";
    public static final String IROHA_APP_PACKAGE_NAME = "net.drarivel.pochiiroha";
    public static final String POKEGO_APP_PACKAGE_NAME = "net.drarivel.pochipokego";


    /**
     * Any package name matching none of the four constants, including one with an added suffix,
     * yields ETC.
     */
    public static PaymentMode getAppMode(Context context){
        PaymentMode mode = PaymentMode.ETC;
        String pkgName = context.getPackageName();
        if(pkgName.equals(PAY_APP_PACKAGE_NAME)){
            mode = PaymentMode.PRO;
        }else if(pkgName.equals(FREE_APP_PACKAGE_NAME)){
            mode = PaymentMode.FREE;
        }else if(pkgName.equals(IROHA_APP_PACKAGE_NAME)){
            mode = PaymentMode.IROHA;
        }else if(pkgName.equals(POKEGO_APP_PACKAGE_NAME)){
            mode = PaymentMode.POKEGO;
        }
        return mode;
    }
    /**
     * Mirrors getAppMode's package checks. Any unmatched package falls back to
     * MotherService.class.
     */
    public static Class getMotherClass(Context context){
        Class motherClass = MotherService.class;
        String pkgName = context.getPackageName();
        if(pkgName.equals(PAY_APP_PACKAGE_NAME)){
            motherClass = MotherServicePro.class;
        }else if(pkgName.equals(FREE_APP_PACKAGE_NAME)){
            motherClass = MotherServiceFree.class;
        }else if(pkgName.equals(IROHA_APP_PACKAGE_NAME)){
            motherClass = MotherServiceIroha.class;
        }else if(pkgName.equals(POKEGO_APP_PACKAGE_NAME)){
            motherClass = MotherServicePokeGo.class;
        }
        return motherClass;
    }

    /**
     * Matches on the fully qualified class name of each service reported by ActivityManager. Newer
     * Android versions report only the caller's own services here.
     */
    public static boolean isServiceRunning(Context context, Class<?> cls) {
        ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        for(ActivityManager.RunningServiceInfo info : services){
            if(cls.getName().equals(info.service.getClassName())){
                return true;
            }
        }
        return false;
    }

    /**
     * A new SimpleDateFormat is built on each call with the default locale and time zone. On a
     * ParseException the current time is returned instead of null, so callers cannot tell a failed
     * parse from a real value.
     */
    public static Date toDate(String datetime, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = sdf.parse(datetime);
        } catch (ParseException e) {
            date = new Date();
        }
        return date;
    }

    /**
     * True for every package except the paid one, so FREE, IROHA, POKEGO and ETC all count as
     * limited.
     */
    public static boolean isLimit(Context context){
        return !context.getPackageName().equals(PAY_APP_PACKAGE_NAME);
    }

    /**
     * Example: the free package gives 2, the paid package 6, and an unknown package falls through
     * to 2.
     */
    public static int getTabCount(Context context){
        String pkgName = context.getPackageName();
        if(pkgName.equals(PAY_APP_PACKAGE_NAME)){
            return 6;
        }else if(pkgName.equals(FREE_APP_PACKAGE_NAME)){
            return 2;
        }else if(pkgName.equals(IROHA_APP_PACKAGE_NAME)){
            return 2;
        }else if(pkgName.equals(POKEGO_APP_PACKAGE_NAME)){
            return 1;
        }else{
            return 2;
        }
    }

    /**
     * Returns the top edge, in pixels, of the window's visible display frame.
     */
    public static int getStatusBarHeight(Activity activity){
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * On API 26 and above, an AdaptiveIconDrawable is first rasterized at its intrinsic size. Any
     * other drawable must be a BitmapDrawable or the cast throws ClassCastException. Scaling
     * passes filter=false, so enlarging gives blocky nearest-neighbour pixels.
     */
    public static Drawable drawableReSize(Activity activity, Drawable drawable, int width, int height) {
        Bitmap adaptiveIconBitmap = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drawable instanceof AdaptiveIconDrawable){
            adaptiveIconBitmap = getBitmapFromDrawable(drawable);
        }
        Bitmap bitmap = adaptiveIconBitmap == null ? ((BitmapDrawable) drawable).getBitmap() : adaptiveIconBitmap;
        Bitmap bitmapResize = Bitmap.createScaledBitmap(bitmap, width, height, false);
        return new BitmapDrawable(activity.getResources(), bitmapResize);
    }

    /**
     * Sizes the bitmap from the drawable's intrinsic size. createBitmap throws if either size is
     * zero or negative, as with drawables that report -1. setBounds makes the draw fill the whole
     * canvas.
     */
    public static Bitmap getBitmapFromDrawable(Drawable drawable){
        Bitmap b = Bitmap.createBitmap( drawable.getIntrinsicWidth(),
            drawable.getIntrinsicHeight(),
            Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        drawable.setBounds(0, 0, c.getWidth(), c.getHeight());
        drawable.draw(c);
        return b;
    }

    /**
     * Picks the bitmap the same way drawableReSize does, then encodes it as PNG. PNG is lossless,
     * so the quality of 100 has no effect.
     */
    public static String encodeToBase64(Drawable drawable){
        Bitmap adaptiveIconBitmap = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drawable instanceof AdaptiveIconDrawable){
            adaptiveIconBitmap = getBitmapFromDrawable(drawable);
        }
        Bitmap bitmap = adaptiveIconBitmap == null ? ((BitmapDrawable) drawable).getBitmap() : adaptiveIconBitmap;
        return Utils.encodeToBase64(bitmap, Bitmap.CompressFormat.PNG, 100);
    }
    /**
     * Any exception, such as malformed Base64, is swallowed and gives null. If the bytes decode to
     * no image, a BitmapDrawable wrapping a null bitmap is returned instead.
     */
    public static Drawable decodeBase64D(Application app, String bitmapBase64){
        BitmapDrawable bmp = null;
        try{
            bmp = new BitmapDrawable(app.getResources(), Utils.decodeBase64(bitmapBase64));
        }catch (Exception e){}
        return bmp;
    }

    public static String encodeToBase64(Bitmap src, Bitmap.CompressFormat format, int quality)  {
        // Every result is 48x48 whatever the source size or aspect ratio, so images round-tripped
        // through decodeBase64 come back at 48x48.
        Bitmap dst = Bitmap.createScaledBitmap(src, 48, 48, false);
        ByteArrayOutputStream byteArrayOS=new ByteArrayOutputStream();
        dst.compress(format, quality, byteArrayOS);
        // Base64.DEFAULT inserts line breaks into the output. decodeBase64 decodes with the same
        // flag and accepts them.
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap decodeBase64(String base64String) {
        byte[] decodedBytes = Base64.decode(base64String, Base64.DEFAULT);
        // BitmapFactory returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(decodedBytes,0,decodedBytes.length);
    }

    /**
     * Makes two sequential blocking requests, title first. Either array element may be null.
     */
    public static Object[] getFaviconAndTitleFromURL(String spec) {
        String title = getTitleFromURL(spec);
        Bitmap bitmap = getBitmapFromURL(spec);
        return new Object[] {title, bitmap};
    }
    public static Bitmap getBitmapFromURL(String spec) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(spec);
            String host = url.getAuthority();
            String protocol = url.getProtocol();
            String assetURL = protocol + "://" + host + "/favicon.ico";

            URL u = new URL(assetURL);
            HttpURLConnection con = (HttpURLConnection) u.openConnection();
            con.setDoInput(true);
            con.setInstanceFollowRedirects(true);
            con.setConnectTimeout(HTTPTIMEOUT);   //HTTPTIMEOUTミリ秒でタイムアウト
            con.setReadTimeout(HTTPTIMEOUT);      //同上
            con.connect();
            int responseCode = con.getResponseCode();
            // HttpURLConnection does not follow redirects that change protocol, so one extra hop
            // is taken by hand for 302, 301 and 303. A second redirect is not followed.
            if(responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                String location = con.getHeaderField("Location");
                u = new URL(location);
                con = (HttpURLConnection) u.openConnection();
                con.setConnectTimeout(HTTPTIMEOUT);   //HTTPTIMEOUTミリ秒でタイムアウト
                con.setReadTimeout(HTTPTIMEOUT);      //同上
            }
            // An error status such as 404 makes getInputStream throw; the catch then returns null.
            // The body is read one byte at a time into memory.
            InputStream is = con.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while (true) {
                int read = is.read();
                if (read == -1) break;
                baos.write(read);
            }
            is.close();
            con.disconnect();
            byte[] images = baos.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(images, 0, images.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static String getTitleFromURL(String spec) {
        String title = null;
        try {
            String assetURL = spec;
            URL u = new URL(assetURL);
            HttpURLConnection con = (HttpURLConnection) u.openConnection();
            con.setDoInput(true);
            con.setInstanceFollowRedirects(true);
            con.setConnectTimeout(HTTPTIMEOUT);   //HTTPTIMEOUTミリ秒でタイムアウト
            con.setReadTimeout(HTTPTIMEOUT);      //同上
            con.connect();
            int responseCode = con.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                String location = con.getHeaderField("Location");
                u = new URL(location);
                con = (HttpURLConnection) u.openConnection();
                con.setConnectTimeout(HTTPTIMEOUT);   //HTTPTIMEOUTミリ秒でタイムアウト
                con.setReadTimeout(HTTPTIMEOUT);      //同上
            }
            // The charset comes from the Content-Type header; Content-Encoding names a compression.
            String encoding = null;
            // Example: "text/html; charset=ISO-8859-1" yields "ISO-8859-1". A null content type
            // becomes the string "null", which does not match, so UTF-8 is used. An unsupported
            // charset name makes InputStreamReader throw, and the method returns null.
            Matcher cm = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE).matcher(String.valueOf(con.getContentType()));
            if(cm.find()) encoding = cm.group(1);
            if(encoding == null) encoding = "UTF-8";
            InputStream is = con.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, encoding));
            StringBuilder builder = new StringBuilder();
            String line;
            // readLine strips line breaks, so a title split across lines is joined with no
            // separator between the parts.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            con.disconnect();
            // Only the first bare <title> tag is matched. A tag with attributes, or title text
            // containing '<', gives null, and HTML entities stay undecoded.
            Pattern p = Pattern.compile("<title>([^<]+)</title>", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(builder.toString());
            if (m.find()) {
                title = m.group(1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }
}
