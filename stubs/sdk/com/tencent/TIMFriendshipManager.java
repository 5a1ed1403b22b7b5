// Part of a small working replacement of the Tencent IM SDK (no registry serves it): conversations
// and messages are kept in this process for whichever identifier is signed in; sign-in is a plain
// stand-in that takes the identifier and signature the school server issues.
package com.tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Profiles by identifier: the nickname is the identifier until one is set, the face URL as set. */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager sInstance = new TIMFriendshipManager();
    private final Map<String, TIMUserProfile> mProfiles = new HashMap<String, TIMUserProfile>();

    public static TIMFriendshipManager getInstance() {
        return sInstance;
    }

    synchronized TIMUserProfile profile(String identifier) {
        TIMUserProfile profile = mProfiles.get(identifier);
        if (profile == null) {
            profile = new TIMUserProfile(identifier);
            mProfiles.put(identifier, profile);
        }
        return profile;
    }

    public void setFaceUrl(String faceUrl, TIMCallBack cb) {
        String self = TIMManager.getInstance().getLoginUser();
        if (self == null) {
            TIMManager.post(() -> cb.onError(6014, "not logged in"));
            return;
        }
        profile(self).faceUrl = faceUrl;
        TIMManager.post(cb::onSuccess);
    }

    public void setNickName(String nickName, TIMCallBack cb) {
        String self = TIMManager.getInstance().getLoginUser();
        if (self == null) {
            TIMManager.post(() -> cb.onError(6014, "not logged in"));
            return;
        }
        profile(self).nickName = nickName;
        TIMManager.post(cb::onSuccess);
    }

    public void getUsersProfile(List<String> identifiers, TIMValueCallBack<List<TIMUserProfile>> cb) {
        List<TIMUserProfile> profiles = new ArrayList<TIMUserProfile>();
        for (String identifier : identifiers) {
            profiles.add(profile(identifier));
        }
        TIMManager.post(() -> cb.onSuccess(profiles));
    }
}
