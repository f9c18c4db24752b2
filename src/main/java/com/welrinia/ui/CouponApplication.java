/*
 * On app start, sets up image loading and the cache. If the cached key_logout flag is 1, it wipes
 * and reloads the cache and clears the Facebook session's token.
 */
package com.welrinia.ui;

import android.app.Application;

import com.welrinia.other.CacheManager;
import com.welrinia.other.Utils;
import com.facebook.Session;

public class CouponApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.initPicasso(this);
        CacheManager.loadCache(this);

        Integer logout = CacheManager.getInt("key_logout");
        if (logout.intValue() == 1) {
            CacheManager.clearCache();
            CacheManager.loadCache(this);
            Session savedSession = Session.getActiveSession();
            if (savedSession != null) {
                if (!savedSession.isClosed()) {
                    savedSession.closeAndClearTokenInformation();
                }
            } else {
                // With no active session, a new one is made active and then closed, so any stored
                // token information is cleared as well.
                Session session = new Session(this);
                Session.setActiveSession(session);
                session.closeAndClearTokenInformation();
            }
        }
    }
}
