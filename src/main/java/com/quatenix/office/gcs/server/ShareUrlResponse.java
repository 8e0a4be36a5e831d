package com.quatenix.office.gcs.server;

/**
 * Answer of the create, update and expire share-URL calls: the link token with its post and
 * expiry dates, both strings of epoch milliseconds.
 */
public class ShareUrlResponse extends ServerResponse
{
    public ShareUrl data;


    public static class ShareUrl
    {
        private String shareUrl;
        private String postDate;
        private String expireDate;

        public String getShareUrl()
        {
            return shareUrl;
        }

        public String getPostDate()
        {
            return postDate;
        }

        public String getExpireDate()
        {
            return expireDate;
        }
    }
}
