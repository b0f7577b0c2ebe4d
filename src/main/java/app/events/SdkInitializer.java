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
        String asdk = Utility.getUrl(context, "api_sda_url");
        String aurl = Utility.getUrl(context, "api_market_url");
        String burl = Utility.getUrl(context, "api_bussiness_url");
        String token = Utility.getStringFromRes(context, "game_app_id");

        SdkConfig builder = new SdkConfig().setSdaUrl(asdk).setMarketUrl(aurl).setBusinessUrl(burl).setMaxCacheSize(50*1024*1024).setAppKey(EncodedKeys.appKey).setAppSecret(EncodedKeys.appSecret).setSignKey(EncodedKeys.signKey).setEncryptKey(EncodedKeys.encryptKey).setAccessKey(EncodedKeys.accessKey)
                .putExtra(EncodedKeys.appIdParam, token)
                .setPrimaryEndpoint(aurl, EncodedKeys.endpointKey)
                .setSecondaryEndpoint(aurl, EncodedKeys.endpointKey)
                .setVersion("1.0.0");

       SdkConfig cfg = builder.setAdjustToken(Utility.getStringFromRes(context, "adjust_app_token"));
       cfg.setCallback(new SdkCallback() {});
       SdkManager.getInstance(context).init(cfg);
    }
}
