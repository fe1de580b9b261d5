/*
 * Stand-in for the Flurry Analytics SDK's Constants (see FlurryAgent): the gender values.
 */
package com.flurry.android;

public final class Constants {
    public static final byte UNKNOWN = -1;
    public static final byte FEMALE = 0;
    public static final byte MALE = 1;
}
