package com.ai.fly.base.service;

import androidx.annotation.Keep;

/**
 * Links the server hands out by type, such as "privacy".
 */
@Keep
public interface GetLinkService {

    /** Requests the link of the given type; the answer is published when it arrives. */
    void getLink(String linkType);
}
