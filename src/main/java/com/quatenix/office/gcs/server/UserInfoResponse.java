package com.quatenix.office.gcs.server;

/**
 * Answer of /user/info: the signed-in user's id and name. GcsServer caches the data object, so
 * screens can read it later through getCachedUserInfo.
 */
public class UserInfoResponse extends ServerResponse
{
    public UserInfo data;


    public static class UserInfo
    {
        private String userId;
        private String userName;

        public String getUserId()
        {
            return userId;
        }

        public String getUserName()
        {
            return userName;
        }
    }
}
