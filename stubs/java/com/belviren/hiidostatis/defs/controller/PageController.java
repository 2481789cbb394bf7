// Stand-in for the Hiido statistics SDK's page controller: the recorder of the pages the user stays
// on. A paused page's stay is reported when the next page resumes; reported stays are kept here
// instead of being uploaded to Hiido.
package com.belviren.hiidostatis.defs.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PageController {

    /** A page the user stayed on: who, which page, from when to when (ms), and any extra data. */
    public static final class PageStay {
        public final long uid;
        public final String page;
        public final long resumedAt;
        public long pausedAt;
        public Map<String, String> extra;

        PageStay(long uid, String page, long resumedAt) {
            this.uid = uid;
            this.page = page;
            this.resumedAt = resumedAt;
        }
    }

    public static final class PageRecorder {
        private final List<PageStay> reported = new ArrayList<>();
        private PageStay current;
        private PageStay paused;

        public synchronized void onResume(long uid, String page) {
            if (paused != null) {
                reported.add(paused);
                paused = null;
            }
            current = new PageStay(uid, page, System.currentTimeMillis());
        }

        /** Ends the current page's stay; a pause of a page that is not the current one is dropped. */
        public synchronized void onPause(String page, Map<String, String> extra) {
            if (current == null || !current.page.equals(page)) {
                return;
            }
            current.pausedAt = System.currentTimeMillis();
            current.extra = extra;
            paused = current;
            current = null;
        }

        public synchronized List<PageStay> getReported() {
            return new ArrayList<>(reported);
        }
    }
}
