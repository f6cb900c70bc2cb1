/*
 * Callbacks for a loaded user profile and for logout.
 */
package com.elriren.app.listener;

import com.elriren.app.object.UserProfile;

public interface ApplicationActionListener {
    void onUserProfileLoaded(UserProfile user);
    void onLogout();
}
