/*
 * Member-less marker annotation, kept only in source and dropped when compiled.
 */
package com.ai.fly.pay.inapp;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface InAppPayMarker {
}
