/*
 * Response body holding the list of CRInfo records under appApplyMessageList.
 */
package com.xy.cqbrt.model;

import java.util.ArrayList;

public class CRListResponseBody {
    public ArrayList<CRInfo> appApplyMessageList;
}
