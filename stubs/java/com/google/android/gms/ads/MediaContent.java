// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MediaContent (20.x-22.x API), whose served
// versions do not match the calls (deps.md B.2). Only its type is used.
package com.google.android.gms.ads;

public interface MediaContent {
}
