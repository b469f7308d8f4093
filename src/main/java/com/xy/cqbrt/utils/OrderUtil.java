/*
 * Declares one static method taking a Context whose body is empty.
 */
package com.xy.cqbrt.utils;

import android.content.Context;

public class OrderUtil {

    public static void getTokenId(Context context) {
    }
}
