// Stand-in for the transvod download manager's interface, which no registry serves: the settings a
// manager is made with.
package com.yy.transvod.download;

import android.content.Context;

public interface IDownloadManager {

    class DownloadManagerConfigure {
        public final String appId;
        public final String deviceId;
        public final String country;
        public final String cacheDir;
        public final Context context;
        public final Object extra;
        public final CronetConfig cronetConfig;

        public DownloadManagerConfigure(String appId, String deviceId, String country, String cacheDir,
                                        Context context, Object extra, CronetConfig cronetConfig) {
            this.appId = appId;
            this.deviceId = deviceId;
            this.country = country;
            this.cacheDir = cacheDir;
            this.context = context;
            this.extra = extra;
            this.cronetConfig = cronetConfig;
        }
    }
}
