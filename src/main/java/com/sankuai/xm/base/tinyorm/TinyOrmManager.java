package com.sankuai.xm.base.tinyorm;

/**
 * The name the table classes use for {@link TinyORM}.
 */
public class TinyOrmManager {
    public static TinyORM getInstance() {
        return TinyORM.getInstance();
    }
}
