package com.ai.fly.base.service;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.ai.fly.base.bean.WhatsAppShareListener;

import java.util.List;

/**
 * Sharing to other apps: who hears the result of a WhatsApp share, and the order of the share
 * channels (the last used first).
 */
@Keep
public interface ShareService {

    void registerWhatsAppShareListener(WhatsAppShareListener listener);

    void unRegisterWhatsAppShareListener(WhatsAppShareListener listener);

    /** The channel names to offer, e.g. "WhatsApp", "Tiktok", in the order to show them. */
    List<String> getShareList(@Nullable String from);

    /** Records that [channel] was used, so it comes first next time. */
    void saveShareList(String channel);
}
