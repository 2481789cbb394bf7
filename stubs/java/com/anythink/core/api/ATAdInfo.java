// Stand-in for the TopOn/AnyThink SDK's com.anythink.core.api.ATAdInfo, which no registry serves.
// Only its type is used, in the listener signatures.
package com.anythink.core.api;

public class ATAdInfo {
}
