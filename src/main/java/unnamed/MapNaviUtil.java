/*
 * Builds route-planning URIs for two map apps and launches them through an intent bound to the
 * app's package, after checking installation through the package manager. Coordinates are
 * formatted with Locale.ROOT so the decimal separator is always a dot, and place names are
 * URI-encoded.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.velratia.earjoy.EarJoyApplication;

import java.util.Locale;

/** Route planning in the phone's map apps (Amap, Baidu Maps), through their public URI schemes. */
public class MapNaviUtil {
    public static final String GAODE_PACKAGE = "com.autonavi.minimap";
    public static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";

    public static boolean isGdMapInstalled() {
        return isInstalled(GAODE_PACKAGE);
    }

    public static boolean isBaiduMapInstalled() {
        return isInstalled(BAIDU_PACKAGE);
    }

    /** A start of 0, 0 means "where I am". */
    public static void openGaoDeNavi(Context context, double sLat, double sLon, String sName, double dLat, double dLon, String dName) {
        String uri = "amapuri://route/plan/?sourceApplication=" + Uri.encode(context.getPackageName());
        // Only exactly 0, 0 leaves out the origin; a point with one zero coordinate is still sent.
        if (sLat != 0 || sLon != 0) {
            uri += String.format(Locale.ROOT, "&slat=%f&slon=%f&sname=%s", sLat, sLon, Uri.encode(sName));
        }
        // %f gives six decimals, so 39.9 is written as 39.900000.
        uri += String.format(Locale.ROOT, "&dlat=%f&dlon=%f&dname=%s&dev=0&t=0", dLat, dLon, Uri.encode(dName));
        start(context, GAODE_PACKAGE, uri);
    }

    public static void openBaiDuNavi(Context context, double sLat, double sLon, String sName, double dLat, double dLon, String dName) {
        // Here the destination comes first and the origin is appended as an optional parameter;
        // the coordinates are declared as gcj02.
        String uri = String.format(Locale.ROOT, "baidumap://map/direction?destination=latlng:%f,%f|name:%s&coord_type=gcj02&mode=driving",
                dLat, dLon, Uri.encode(dName));
        if (sLat != 0 || sLon != 0) {
            uri += String.format(Locale.ROOT, "&origin=latlng:%f,%f|name:%s", sLat, sLon, Uri.encode(sName));
        }
        start(context, BAIDU_PACKAGE, uri);
    }

    private static void start(Context context, String pkg, String uri) {
        // setPackage limits the intent to that app. If the app is missing, startActivity throws
        // ActivityNotFoundException; the is...Installed methods test for this.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(pkg);
        // NEW_TASK lets a context that is not an activity start the map app.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static boolean isInstalled(String pkg) {
        try {
            EarJoyApplication.getInstance().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
