// Stand-in for SVGAPlayer-Android's com.opensource.svgaplayer.SVGAVideoEntity (not served by Maven
// Central): a parsed SVGA animation. The stand-in parser never produces one.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
}
