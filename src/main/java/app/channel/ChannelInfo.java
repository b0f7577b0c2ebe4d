/*
 * Asks the PackageManager which installer package put this app on the device, turning its null
 * answer for an unknown installer into "".
 */
package app.channel;

import android.content.Context;

public class ChannelInfo {

    /**
     * The package of the store that installed the app, or "" when it is unknown.
     */
    public static String getChannel(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }
}
