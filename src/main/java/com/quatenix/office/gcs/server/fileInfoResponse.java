package com.quatenix.office.gcs.server;

/**
 * Answer of /storage/api/fileInfo/: one file's name and, when a link was made for it, its share
 * URL token (null otherwise).
 */
public class fileInfoResponse extends ServerResponse
{
    public Data data;


    public static class Data
    {
        private String name;
        private String shareUrl;

        public String getName()
        {
            return name;
        }

        public String getShareUrl()
        {
            return shareUrl;
        }
    }
}
