// Stand-in for the TopOn/AnyThink SDK's com.anythink.core.api.ATAdInfo, which no registry serves.
// It carries nothing: the rewarded video's listener gets an empty one.
package com.anythink.core.api;

public class ATAdInfo {
}
