/*
 * Stand-in for the Facebook SDK's LoginButton: a Button (usable from XML) whose click starts the
 * log-in through LoginManager for the activity it sits in, asking for "public_profile".
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.Collections;

public class LoginButton extends Button {

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context c = getContext();
                while (!(c instanceof Activity) && c instanceof ContextWrapper) {
                    c = ((ContextWrapper) c).getBaseContext();
                }
                LoginManager.getInstance().logInWithReadPermissions((Activity) c, Collections.singletonList("public_profile"));
            }
        });
    }
}
