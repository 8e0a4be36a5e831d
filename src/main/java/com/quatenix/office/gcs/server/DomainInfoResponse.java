/*
 * Holds the server's description of the configured domain: its status and the document view server
 * and socket server settings in data. ResponseUtil compares status with STATUS_ACTIVE and the
 * envelope message with the two message constants to decide which popup, if any, to show, and
 * passes data to its success callback.
 */
package com.quatenix.office.gcs.server;

public final class DomainInfoResponse extends ServerResponse
{
    /**
     * Matched with equals against the reply's message, so it must be exact, case included; when a
     * reply carries it, ResponseUtil treats the domain check as failed even with success set and
     * error code zero.
     */
    public static final String MESSAGE_STATUS_FAIL = "domain status information fail";
    /**
     * A message equal to this text makes ResponseUtil report an unregistered domain, tested after
     * the status check.
     */
    public static final String MESSAGE_INVALID_DOMAIN = "this domain is invalid";

    /**
     * Any status other than this exact value, null included, is reported as a restricted domain.
     */
    public static final String STATUS_ACTIVE = "ACTIVE";
    public static final String STATUS_INACTIVE = "INACTIVE";

    public DomainInfo data;


    public static class DomainInfo
    {
        private String serverDomain;
        private String status;
        private String docviewServer;
        private String docviewSocketServer;
        private String docviewSocketServerNamespace;
        private String docviewSocketServerPort;

        public String getServerDomain()
        {
            return serverDomain;
        }
        public void setServerDomain(String domain)
        {
            serverDomain = domain;
        }

        public String getStatus()
        {
            return status;
        }
        public void setStatus(String status)
        {
            this.status = status;
        }

        public String getDocviewServer()
        {
            return docviewServer;
        }
        public void setDocviewServer(String docviewServer)
        {
            this.docviewServer = docviewServer;
        }

        public String getDocviewSocketServer()
        {
            return docviewSocketServer;
        }
        public void setDocviewSocketServer(String docviewSocketServer)
        {
            this.docviewSocketServer = docviewSocketServer;
        }

        public String getDocviewSocketServerNamespace()
        {
            return docviewSocketServerNamespace;
        }
        public void setDocviewSocketServerNamespace(String docviewSocketServerNamespace)
        {
            this.docviewSocketServerNamespace = docviewSocketServerNamespace;
        }

        public String getDocviewSocketServerPort()
        {
            return docviewSocketServerPort;
        }
        public void setDocviewSocketServerPort(String docviewSocketServerPort)
        {
            this.docviewSocketServerPort = docviewSocketServerPort;
        }

        /**
         * True only when the four document view settings are all non-null and non-empty;
         * serverDomain and status are not checked, so a port of "" alone makes it false.
         */
        public boolean isValid()
        {
            return docviewServer != null && !docviewServer.equals("") &&
                    docviewSocketServer != null && !docviewSocketServer.equals("") &&
                    docviewSocketServerNamespace != null && !docviewSocketServerNamespace.equals("") &&
                    docviewSocketServerPort != null && !docviewSocketServerPort.equals("");
        }

        @Override
        public String toString()
        {
            return "DomainInfo{" +
                    "serverDomain='" + serverDomain + '\'' +
                    ", status='" + status + '\'' +
                    ", docviewServer='" + docviewServer + '\'' +
                    ", docviewSocketServer='" + docviewSocketServer + '\'' +
                    ", docviewSocketServerNamespace='" + docviewSocketServerNamespace + '\'' +
                    ", docviewSocketServerPort=" + docviewSocketServerPort +
                    '}';
        }
    }
}
