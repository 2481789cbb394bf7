// Stand-in for the transvod player's message listener, which no registry serves; the stand-in player
// sends no messages.
package com.yy.transvod.yyplayer;

public interface OnMessageListenerWrapper {
}
