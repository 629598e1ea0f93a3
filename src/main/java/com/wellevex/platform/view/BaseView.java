/*
 * Loading-indicator contract shared by the screen interfaces below.
 */
package com.wellevex.platform.view;

public interface BaseView {

    void showLoading(String info);

    void hideLoading();
}
