/*
 * Records the half-open index range a data change touches, plus a dirty flag; toString prints only
 * the range, not the flag.
 */
package com.meituan.msc.mmpviews.list.msclist.data;

/**
 * 数据影响的区域, 即[beginIndex, beginIndex + count)
 */
public final class AffectRange {
    /**
     * 开始位置
     */
    public int beginIndex;
    /**
     * 所影响到的数量
     */
    public int count;

    public boolean dirty;

    @Override
    public String toString() {
        return "AffectRange{" +
                "beginIndex=" + beginIndex +
                ", count=" + count +
                '}';
    }
}
