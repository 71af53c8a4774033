// Stand-in for the maker's live/VOD player core (com.sankuai.meituan.mtlive.core): the remote player config's shape.
package com.sankuai.meituan.mtlive.core.bean;

import java.util.HashMap;
import java.util.List;

public class PlayerConfig {
    public HashMap<String, Integer> switches;
    public boolean bizPlayerTypeEnabled;
    public HashMap<String, Integer> bizPlayerTypes;
    public boolean providerEnabled;
    public List<String> providerBizList;
    public HashMap<String, Integer> providerPlayerTypes;

    public HashMap<String, Integer> getSwitches() {
        return switches;
    }

    public boolean isBizPlayerTypeEnabled() {
        return bizPlayerTypeEnabled;
    }

    public HashMap<String, Integer> getBizPlayerTypes() {
        return bizPlayerTypes;
    }

    public boolean isProviderEnabled() {
        return providerEnabled;
    }

    public List<String> getProviderBizList() {
        return providerBizList;
    }

    public HashMap<String, Integer> getProviderPlayerTypes() {
        return providerPlayerTypes;
    }
}
