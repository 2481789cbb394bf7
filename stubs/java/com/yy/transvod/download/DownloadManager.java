// Stand-in for the transvod download manager (the preloader of small videos), which no registry
// serves: it keeps its settings and its listener and preloads nothing.
package com.yy.transvod.download;

public class DownloadManager implements IDownloadManager {

    private final DownloadManagerConfigure configure;
    private OnEventListener listener;

    public DownloadManager(DownloadManagerConfigure configure) {
        this.configure = configure;
    }

    public void setEventListener(OnEventListener listener) {
        this.listener = listener;
    }
}
