/*
 * Interest tag whose equals and hashCode use only name, so two tags with the same name, including
 * two with a null name, are equal and count as one entry in a HashSet.
 */
package com.meituan.like.android.common.network.modules.userinterest;

import java.util.Objects;

/**
 * 兴趣标签，按名称判等
 */
public class UserInterestTag {
    private String name;

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Objects.equals(name, ((UserInterestTag) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
