// Stand-in for the options of the transvod video player SDK, which no registry serves. The app builds
// them with no settings of its own.
package com.yy.transvod.player;

public class PlayerOptions {
}
