/*
 * Static helpers shared across the app: version and resource lookups, email, store and video
 * intents, device identifiers, network addresses, request header payloads, file reading, clipboard
 * and install-time bookkeeping. Most of them get their context from MyApplication.instance,
 * UnityPlayerActivity.sPlayerActivity or ContextHolder.get(), so those must be set before the
 * helpers are called. Many failures are caught and turned into an empty string, 0, null or false;
 * getStringFromRes and loadFileAsString let theirs propagate.
 */
package com.rallano.action.legend.soldier.util;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.rallano.action.legend.soldier.MyApplication;
import com.rallano.action.legend.soldier.R;
import com.rallano.action.legend.soldier.UnityPlayerActivity;

import app.device.DeviceReporter;

import app.net.ApiClient;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import base.ContextHolder;

import org.json.JSONException;
import org.json.JSONObject;

import app.encoding.Encoder;

import common.Codec;
import common.DeviceInfo;
import common.UserSession;

/**
 * 常用方法封装
 */
public class Utility {
    /**
     * Same string as the preference file name that SyncService uses for its throttle timestamp.
     */
    public static final String APP_NAME = "cash";

    /**
     * 获取app id号
     *
     * @return
     */
    public static String getAppId() {
        // Returns "" before the application instance exists, instead of failing inside the
        // resource lookup.
        if (MyApplication.instance == null) {
            return "";
        }
        return getStringFromRes(MyApplication.instance, "game_app_id");
    }

    public static int getAppVersionCode(Context context) {
        try {
            // Flag 0 requests no extra package details. Any exception, such as
            // NameNotFoundException, falls through to return 0, and getAppVersionName returns "".
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取当前的包版本
     * @return
     */
    public static int getVersionCode() {
        // If MyApplication.instance is null, the getPackageManager call throws inside
        // getAppVersionCode's try block, so this returns 0.
        return getAppVersionCode(MyApplication.instance);
    }

    /** 发送Email */
    public static void sendEmail(Context context, String[] mailTo, String subject) {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            // Only the first recipient is used; an empty array throws inside the try and is only
            // printed. ACTION_SENDTO with a mailto: URI limits the chooser to mail apps.
            emailIntent.setData(Uri.parse("mailto:" + Uri.encode(mailTo[0])));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // When no app can handle the intent, startActivity throws ActivityNotFoundException,
            // which is caught here.
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.about_contact_us_text)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendEmailToOffical(Context context, String subject) {
        String email = getStringFromRes(context, "feedback_email");
        sendEmail(context, new String[] { email }, subject);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking to 0..255 stops negative bytes from sign-extending: (byte)0xAB is -85,
            // becomes 171 and then "AB". Values below 16 get a leading zero (10 gives "0A"), so
            // the output is always two characters per byte.
            int n = bytes[i] & 0x000000FF;
            if(n < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(n).toUpperCase());
        }
        return sb.toString();
    }

    public static String chinaToUnicode(String DataStr) {
        StringBuilder unicode = new StringBuilder();
        for(int i = 0; i < DataStr.length(); i++) {
            char c = DataStr.charAt(i);
            if(Codec.isChineseChar(DataStr.charAt(i))) {
                unicode.append("\\u");
                unicode.append(Integer.toHexString(c));
            } else {
                unicode.append(DataStr.charAt(i));
            }
        }
        return unicode.toString();
    }

    /**
     * 获取MAC地址
     *
     * @param interfaceName
     *            注意返回是将:和字母都转换成大写的形式的
     * @return
     */
    public static String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections
                    .list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // A null interfaceName matches every interface, so the first interface in the
                // enumeration is used.
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName))
                        continue;
                }
                byte[] mac = intf.getHardwareAddress();
                // The first matching interface with no hardware address ends the search with "".
                // Later interfaces are not tried.
                if (mac == null)
                    return "";
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // Each byte becomes two uppercase hex digits and a colon, and the trailing
                    // colon is then removed, so {0x0A, 0xFF} gives "0A:FF".
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0)
                    buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ex) {
            // for now eat exceptions
        }
        // Reached when no interface matches, none exist, or the enumeration throws.
        return "";
    }

    /**
     * 获取设备唯一ID
     *
     * @return
     */
    public static String getDeviceId() {
        JSONObject jsonTransfer = new JSONObject();
        try {
            // Produces {"deviceId":"<advertising id>"}. Null is returned only if JSONException is
            // thrown.
            jsonTransfer.put("deviceId",
                    DeviceInfo.getAdvertisingId(MyApplication.instance));
            return jsonTransfer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据包名和签名生成许可ID
     *
     * @return
     */
    public static String getLicenceId() {
        String licenceId = null;
        try {
            // Needs the Unity activity. If it is null, the resulting NullPointerException is
            // swallowed and null is returned. Only the first signature is read.
            String packageName = UnityPlayerActivity.sPlayerActivity.getPackageName();
            String signature = UnityPlayerActivity.sPlayerActivity.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0].toCharsString();
            // The two Encoder.encode results, one for the package name and one for the signature
            // text, are converted with toString and concatenated in that order.
            licenceId = Encoder.encode(packageName.getBytes(), 5, 20, null).toString()
                    + Encoder.encode(signature.getBytes(), 5, 20, null).toString();
        } catch (Exception e) {
        }
        return licenceId;
    }

    /**
     * 读取文件内容
     *
     * @param pathName
     *            文件路径
     * @return
     * @throws IOException
     */
    public static String loadFileAsString(String pathName) throws IOException {

        final int BUFFER_SIZE = 1024;
        BufferedInputStream is = null;
        boolean hasBOM = false;
        try {
            is = new BufferedInputStream(new FileInputStream(pathName), BUFFER_SIZE);

            ByteArrayOutputStream outStream = new ByteArrayOutputStream(BUFFER_SIZE);

            byte[] data = new byte[BUFFER_SIZE];
            int count;
            int index = 0;
            int BOM_LEN = 3;
            // Reads 1 KB at a time until read returns -1. index counts the bytes consumed so far,
            // so the BOM check applies only to the first chunk.
            while ((count = is.read(data)) != -1)
            {
                // The UTF-8 byte order mark EF BB BF is removed only when the first chunk holds at
                // least 3 bytes and begins with it.
                if(index ==0 && count>=BOM_LEN)
                {
                    // the followings are bom for utf-8
                    if( data[0] == (byte)0xef && data[1] == (byte)0xbb && data[2] == (byte)0xbf)
                    {
                        outStream.write(data, BOM_LEN, count - BOM_LEN);
                        hasBOM = true;
                    }
                    else
                    {
                        outStream.write(data, 0, count);
                    }
                }
                else
                {
                    outStream.write(data, 0, count);
                }
                index += count;
            }

            //预判断下是否具备BOM
            if(hasBOM)
            {
                //具备bom的情况下直接转为utf-8
                return new String(outStream.toByteArray(), "UTF-8");
            }
            else
            {
                // Without a BOM the bytes are decoded with the platform default charset, not
                // forced to UTF-8.
                return new String(outStream.toByteArray());
            }

        } finally {
            // Errors on close are ignored. Open and read IOExceptions still reach the caller
            // because there is no catch block.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {

                }
            }
        }
    }

    public static boolean isAppInstalled(String packageName) {
        // Uses the ContextHolder context, so it works without the Unity activity.
        return DeviceInfo.isPackageInstalled(ContextHolder.get(), packageName);
    }

    /**
     * 评价app
     * @param context
     */
    public static void rateInGooglePlay(Context context){
        // A null context does nothing. The intent names the Play Store activity explicitly, and if
        // that activity is missing the exception is swallowed with no browser fallback, unlike
        // openInMarket.
        if (context == null) return;
        try{
            Intent gpIntent = new Intent(Intent.ACTION_VIEW);
            gpIntent.setClassName("com.android.vending","com.android.vending.AssetBrowserActivity");
            gpIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            context.startActivity(gpIntent);
        }
        catch (Exception ex){
            //不安装google play
        }
    }

    /**
     * 记录安装时间，仅首次
     */
    public static void recordInstallTime() {
        Application app = MyApplication.instance;
        if (app == null) return;

        String kPreferenceName = MyApplication.instance.getPackageName() + ".v2.playerprefs";
        SharedPreferences sp = app.getSharedPreferences(kPreferenceName, Context.MODE_PRIVATE);
        // A positive last_play_time in the package-named ".v2.playerprefs" file means the player
        // data existed before, so no install time is recorded.
        long lastPlayTime = sp.getLong("last_play_time", 0);
        if(lastPlayTime > 0) {
            return;
        }

        long installTime = UserSession.getInstance(MyApplication.instance).getLong("SP_INSTALL_TIME", 0);
        // Only the first qualifying call stores a time; later calls see a positive value and stop.
        if(installTime > 0) {
            return;
        }

        UserSession.getInstance(MyApplication.instance).putLong("SP_INSTALL_TIME", System.currentTimeMillis());
    }

    /**
     * 获取安装时间
     * @return
     */
    public static long getInstallTime() {
        long curTime = System.currentTimeMillis();
        // With no application instance this returns the current time. Otherwise it returns the
        // stored time, or 0 if recordInstallTime never saved one.
        if (MyApplication.instance == null) {
            return curTime;
        }

        long installTime = UserSession.getInstance(MyApplication.instance).getLong("SP_INSTALL_TIME", 0);
        return installTime;
    }

    /**
     * 获取资源字符串
     * @param context
     * @param res
     * @return
     */
    public static String getStringFromRes(Context context, String res) {
        String pkgName = context.getPackageName();
        // getIdentifier returns 0 for an unknown name. getString(0) then throws
        // Resources.NotFoundException, which is not caught here.
        return context.getString(context.getResources().getIdentifier(res, "string",
                pkgName));
    }

    /**
     * 将资源字符串转换为base64
     * @param context
     * @param res
     * @return
     */
    public static String getUrl(Context context, String res) {
        // The resource text is base64-encoded through Encoder with the "utf8" charset name.
        return base64String(getStringFromRes(context, res));
    }

    /**
     * base64加密
     * @param content
     * @return
     */
    public static String base64String(String content) {
        return Encoder.encodeBase64(content, "utf8");
    }

    /**
     * 打开应用商店
     *
     * @param url
     * @return false when no app can open the link
     */
    public static boolean openInMarket(String url) {
        try {
            // Tries the Play Store component first. If that throws, for example because the store
            // is absent, it retries with a browsable VIEW intent. NEW_TASK is set because
            // ContextHolder supplies a non-activity context. Returns false only when both attempts
            // throw.
            Intent gpIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            gpIntent.setClassName("com.android.vending",
                    "com.android.vending.AssetBrowserActivity");

            gpIntent.setData(Uri.parse(url));
            gpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ContextHolder.get().startActivity(gpIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // 不安装google play
            Intent gpIntent = new Intent(Intent.ACTION_VIEW);
            gpIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            gpIntent.setData(Uri.parse(url));
            gpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                ContextHolder.get().startActivity(gpIntent);
            } catch (Exception e2) {
                e2.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * 打开视频
     * @param url
     */
    public static void openVideoInYoutube(String url) {
        try {
            UnityPlayerActivity act = UnityPlayerActivity.sPlayerActivity;
            // Prefers the Unity activity. Without it, the ContextHolder context is used, which
            // needs NEW_TASK. All errors are swallowed.
            if(act != null) {
                act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                ContextHolder.get().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        catch (Exception ex) {
            // 不安装youtube或其他错误
        }
    }

    /**
     * 获取socket头部信息
     * @return
     */
    public static String getSocketHeader() {
        JSONObject jsonTransfer = new JSONObject();
        try {
            // Builds a JSON object with gaid, cvc, device, simcode, network, lang (the default
            // locale, such as "en_US"), platform and systemver. Null is returned only on
            // JSONException.
            jsonTransfer.put("gaid",
                    DeviceInfo.getAdvertisingId(MyApplication.instance));
            jsonTransfer.put("cvc", DeviceInfo.getVersionCode(MyApplication.instance));
            jsonTransfer.put("device", Build.MODEL);
            jsonTransfer.put("simcode", getSimOperator(MyApplication.instance));
            jsonTransfer.put("network", DeviceInfo.getNetworkType(MyApplication.instance));
            jsonTransfer.put("lang", Locale.getDefault().toString());
            jsonTransfer.put("platform", "android");
            jsonTransfer.put("systemver", Build.VERSION.SDK_INT);

            return jsonTransfer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取请求头部信息
     * @return
     */
    public static String getHttpHeader() {
        Map<String, String> headers = new HashMap<>();
        headers.put("pf", "android");
        // A non-empty language from the Unity activity takes precedence; a null or empty value
        // falls back to the default locale.
        String lang = UnityPlayerActivity.getLanguage();
        if(TextUtils.isEmpty(lang)) {
            headers.put("ls", Locale.getDefault().toString());
        } else {
            headers.put("ls", lang);
        }
        headers.put("simcode", DeviceInfo.getSimCode(ContextHolder.get()));
        headers.put("zt", String.valueOf(ApiClient.computeTimeOffset(ContextHolder.get())));
        // The header map, including the zt value computed by ApiClient.computeTimeOffset, is
        // packaged by ApiClient.buildBasicPayload rather than serialized here.
        return ApiClient.buildBasicPayload(ContextHolder.get(), headers);
    }

    public static String getHttpPowerByHeader() {
        return DeviceReporter.buildEncodedPayload(ContextHolder.get());
    }

    private static String getSimOperator(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Returns the SIM operator code from TelephonyManager. It returns "0" when that code
            // is null or empty, or when the service lookup throws.
            String simOperator = telephonyManager.getSimOperator();
            if (!TextUtils.isEmpty(simOperator)) {
                return simOperator;
            }
        } catch (Exception e) {
            return "0";
        }

        return "0";
    }

    /**
     * 复制到剪贴板
     *
     * @param text
     *            文本
     */
    public static void copyToClipboard(final String text) {
        final Activity activity = UnityPlayerActivity.sPlayerActivity;
        if(activity == null) {
            // Does nothing unless the Unity activity exists and the clipboard service is
            // available.
            return;
        }
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if(cmb == null) {
            return;
        }

        ClipData clipData = ClipData.newPlainText("id", text);
        // 将剪贴板内容标记为敏感
        ClipDescription description = clipData.getDescription();
        // From API 24 on, the clip description carries the IS_SENSITIVE extra in a
        // PersistableBundle. Recent Android releases use this flag to hide clipboard previews.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            PersistableBundle bundle = new PersistableBundle();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                //android 13以上
                bundle.putBoolean("android.content.extra.IS_SENSITIVE", true);
            } else {
                bundle.putBoolean("android.content.extra.IS_SENSITIVE", true);
            }
            description.setExtras(bundle);
        }
        cmb.setPrimaryClip(clipData);
    }

    public static byte[] getUTF8Bytes(String s) {
        byte[] Bytes = null;
        try {
            // A null string throws inside the try, so the method returns null instead of failing.
            Bytes = s.getBytes("UTF-8");
        } catch (Exception e) {
        }
        return Bytes;
    }

    /**
     * 获取本机IP地址
     * @param type 1返回IPv4地址，其他返回IPv6地址
     * @return String
     */
    public static String getIPAddress(int type) {
        // Type 1 returns the first non-loopback IPv4 address. Any other value returns the first
        // non-loopback IPv6 address, uppercased with the %scope suffix removed: "fe80::1%wlan0"
        // becomes "FE80::1". An address counts as IPv4 when it contains no colon.
        boolean isIPv4 = (type ==1);
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4Addr = sAddr.indexOf(':') < 0;

                        if (isIPv4) {
                            if (isIPv4Addr) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4Addr) {
                                int delim = sAddr.indexOf('%'); // drop ip6 interface suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) { }
        // Reached when no address matches or the enumeration throws.
        return "";
    }
}
