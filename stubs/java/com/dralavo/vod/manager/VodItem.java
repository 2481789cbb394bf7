// Stand-in for the vod SDK's play-list item (see VodManager).
package com.dralavo.vod.manager;

/** A video of a play list: its id and the url it plays from. */
public interface VodItem {
    long getId();

    String getUrl();
}
