/*
 * Gathers device, app and install details into a JSON object and returns it as text built by
 * Codec.encode, then Compressor.compress with 15, then getBytes, then Encoder.encode. Install
 * time, update time and device token come from the context's UserSession instance. Identifiers
 * prefer the pair stored by Codec and switch to other sources when the first stored id is empty.
 */
package app.device;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONObject;

import app.attribution.InstallReferrerPrefs;

import app.channel.ChannelInfo;

import common.DeviceInfo;
import common.UserSession;
import common.Codec;

import app.encoding.Encoder;
import app.encoding.Compressor;

public class DeviceReporter {
    public static long getInstallTime(Context context){
        return UserSession.getInstance(context).getInstallTime();
    }

    public static long getUpdateTime(Context context){
        return UserSession.getInstance(context).getUpdateTime();
    }

    public static String getDeviceToken(Context context){
        return UserSession.getInstance(context).getDeviceToken();
    }

    public static String buildEncodedPayload(Context context){
        try{
            String[] ids = Codec.getStoredIds(context);

            // When ids[0] is null or empty, both "gd" and "ss" take their fallback sources;
            // otherwise ids[0] and ids[1] are used together.
            boolean needPraseADJ = false;
            if (TextUtils.isEmpty(ids[0])) {
                needPraseADJ = true;
            }

            String gaidToken = needPraseADJ ? DeviceInfo.getAdvertisingId(context) : ids[0];

            JSONObject json = new JSONObject();
            String deviceId = DeviceInfo.getDeviceId(context);
            json.put("sv", Build.VERSION.SDK_INT);
            json.put("de", Build.MODEL);
            json.put("ud", deviceId);
            json.put("cn", ChannelInfo.getChannel(context));
            json.put("cv", DeviceInfo.getVersionCode(context));
            // The Android ID is sent only when no advertising token was found; otherwise "ad" is
            // an empty string.
            json.put("ad", TextUtils.isEmpty(gaidToken) ? DeviceInfo.getAndroidId(context) : "");
            json.put("gd", gaidToken);
            json.put("nt", DeviceInfo.getNetworkType(context));
            json.put("it", getInstallTime(context));
            json.put("li", getUpdateTime(context));
            json.put("hf", Codec.hasFlag(context) ? 1 : 0);
            json.put("iv", UserSession.getInstance(context).getInstallVersion());
            json.put("hl", Locale.getDefault().toString());
            String source = InstallReferrerPrefs.getInstallSource(context);
            // The "rs" key is always present and is empty when no install source is stored.
            if (!TextUtils.isEmpty(source)){
                json.put("rs", source);
            } else{
                json.put("rs", "");
            }
            String token;
            if (needPraseADJ){
                token = DeviceReporter.getDeviceToken(context);
            } else{
                // Codec.getStoredIds must return at least two entries here; a shorter array throws
                // and ends in the "null" result below.
                token = ids[1];
            }
            if (!TextUtils.isEmpty(token)){
                json.put("ss", token);
            } else{
                json.put("ss", "");
            }

            return Encoder.encode(Compressor.compress(Codec.encode(json.toString()), 15).getBytes());
        } catch (Exception exp){
            exp.printStackTrace();
            // Any failure returns the four-letter text "null", not a Java null.
            return "null";
        }

    }
}
