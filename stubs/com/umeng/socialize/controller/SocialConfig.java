/* Stand-in for Umeng social SDK: the controller's settings, here only the SSO handler lookup. */
package com.umeng.socialize.controller;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocialConfig {

    /**
     * The SSO handler waiting for this request code's result, or null. The stand-in's sign-in
     * answers at once and never opens a platform screen, so none is ever pending.
     */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
