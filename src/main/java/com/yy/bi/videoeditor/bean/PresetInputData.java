package com.yy.bi.videoeditor.bean;

import java.io.Serializable;

/**
 * Media handed to the editor before it opens (a system "send to" share), passed on to the input
 * components.
 */
public class PresetInputData implements Serializable {
}
