package com.elvelix.account;

import com.elvelix.b.UserInfo;
import com.elvelix.social.entities.SocialError;

/**
 * Account events sent to the screens that show the user.
 */
public interface UserStateListener {
    void onSocialError(SocialError error);

    void onSocialSuccess(UserInfo user);

    void onUpdateUserInfo(UserInfo user);

    void onUpdateGaid();
}
