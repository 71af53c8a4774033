package com.sankuai.xm.login;

/**
 * The short names that older callers use for {@link LoginManager}.
 */
public class a_2 {
    public static LoginManager q() {
        return LoginManager.getInstance();
    }
}
