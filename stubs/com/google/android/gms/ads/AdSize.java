// Stand-in for Google Mobile Ads' AdSize: names a banner slot's size; the blank ad has none.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
