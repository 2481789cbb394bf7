// Stand-in for the transvod download manager's network settings, which no registry serves.
package com.yy.transvod.download;

public class CronetConfig {
    public final String config;

    public CronetConfig(String config) {
        this.config = config;
    }
}
