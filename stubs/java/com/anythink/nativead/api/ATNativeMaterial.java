// Stand-in for the TopOn/AnyThink SDK's com.anythink.nativead.api.ATNativeMaterial, which no
// registry serves: the texts and media of a self-rendered native ad.
package com.anythink.nativead.api;

import android.view.View;

public interface ATNativeMaterial {

    String getTitle();

    String getDescriptionText();

    String getCallToActionText();

    View getAdMediaView(Object... args);
}
