package com.alsano.callback;

import com.alsano.bean.LoginStatus;

/**
 * Receives each login status answer polled by UserSessionManager.
 */
public interface LoginStatusListener {

    void onLoginStatus(LoginStatus status);
}
