// Stand-in for the Facebook SDK 3 LoginButton: a click signs the configured identity in on the active session
// (see Session), with no login dialog.
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

public class LoginButton extends Button {

    public LoginButton(final Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Session session = Session.getActiveSession();
                if (session == null || session.isClosed()) {
                    session = new Session(context);
                    Session.setActiveSession(session);
                }
                if (!session.isOpened()) {
                    session.open();
                }
            }
        });
    }

    public void setFragment(Fragment fragment) {
    }

    public void setReadPermissions(List<String> permissions) {
    }
}
