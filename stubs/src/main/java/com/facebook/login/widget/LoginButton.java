/*
 * Stand-in for the Facebook SDK's login button (com.facebook.login.widget.LoginButton). Facebook
 * sign-in is a service that is not rebuilt here: this is a plain button that the login layout
 * holds, and a click on it signs no one in.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LoginButton extends Button {

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
