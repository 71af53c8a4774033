/*
 * Serializable response body that wraps the list of user interest tags returned by getList.
 */
package com.meituan.like.android.common.network.modules.userinterest;

import java.io.Serializable;
import java.util.List;

public class InterestListResponse implements Serializable {

    private List<UserInterestTag> list;

    public List<UserInterestTag> getList() {
        return list;
    }
}
