/*
 * Root presenter contract with a single destroy call; VIEW is the view type.
 */
package com.meituan.passport.onekeylogin.presenter;

public interface Presenter<VIEW> {

    void destroy();

}
