/*
 * Builds an SdkConfig from server URLs and an app id read from app resources, plus the EncodedKeys
 * constants, and passes it to the SdkManager instance. One initialize call does all of this, using
 * the context given at construction.
 */
package app.events;

import android.content.Context;

import com.rallano.action.legend.soldier.util.Utility;

import app.callback.SdkCallback;
import app.sdk.SdkConfig;
import app.sdk.SdkManager;

public class SdkInitializer {
    private Context context;
    public SdkInitializer(Context context){
        this.context = context;
    }
    public void initialize() {
        String sdaUrl = Utility.getUrl(context, "api_sda_url");
        String marketUrl = Utility.getUrl(context, "api_market_url");
        String businessUrl = Utility.getUrl(context, "api_bussiness_url");
        String appId = Utility.getStringFromRes(context, "game_app_id");

        // The cache limit is 50*1024*1024 = 52,428,800 bytes; the market URL serves as both
        // primary and secondary endpoint, each with the same endpoint key.
        SdkConfig builder = new SdkConfig().setSdaUrl(sdaUrl).setMarketUrl(marketUrl).setBusinessUrl(businessUrl).setMaxCacheSize(50*1024*1024).setAppKey(EncodedKeys.appKey).setAppSecret(EncodedKeys.appSecret).setSignKey(EncodedKeys.signKey).setEncryptKey(EncodedKeys.encryptKey).setAccessKey(EncodedKeys.accessKey)
                .putExtra(EncodedKeys.appIdParam, appId)
                .setPrimaryEndpoint(marketUrl, EncodedKeys.endpointKey)
                .setSecondaryEndpoint(marketUrl, EncodedKeys.endpointKey)
                .setVersion("1.0.0");

       SdkConfig cfg = builder.setAdjustToken(Utility.getStringFromRes(context, "adjust_app_token"));
       cfg.setCallback(new SdkCallback() {});
       SdkManager.getInstance(context).init(cfg);
    }
}
