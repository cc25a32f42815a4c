/* Stand-in for Umeng social SDK: the handler an SSO sign-in result goes back to. */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    /** Takes the result of the platform's sign-in screen (from onActivityResult). */
    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
