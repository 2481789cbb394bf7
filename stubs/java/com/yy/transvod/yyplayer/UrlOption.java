// Stand-in for the transvod player's per-url options, which no registry serves; the app sets none.
package com.yy.transvod.yyplayer;

public class UrlOption {
}
