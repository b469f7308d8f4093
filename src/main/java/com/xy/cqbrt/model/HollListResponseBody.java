/*
 * Response body holding the appBusinessHallList of HollInfo entries.
 */
package com.xy.cqbrt.model;

import java.util.ArrayList;

public class HollListResponseBody {
    public ArrayList<HollInfo> appBusinessHallList;
}
