/*
 * Email form contract exposing the address and content and receiving the send result.
 */
package com.wellevex.platform.view;

public interface EmailView extends BaseView {
    String getEmail();

    String getContent();

    void sendEmailSuccess();

    void sendEmailFailed(String info);

}
