package com.quatenix.office;

import com.quatenix.office.gcs.QuatenixGcsApiImpl;
import com.quatenix.office.gcs.cloud.CloudFragment;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.caldevik.QuatenixCloudOffice";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "quatenixGcs";
    public static final int VERSION_CODE = 100;
    public static final String VERSION_NAME = "1.0.0";

    public static final String BRANCH = "office_170801";
    public static final int REVISION = 0;
    public static final boolean DEBUG = false;
    public static final String BUILD_DATETIME = "2017-08-02 10:48";

    public static final String PACKAGE_NAME = "com.caldevik.QuatenixCloudOffice";
    public static final String LOG_CLIENT = "";
    public static final String FORM_SERVER_DEBUG = "";
    public static final String FORM_SERVER_ALPHA = "";
    public static final String FORM_SERVER_REAL = "";
    public static final String CONV_LOG_SERVER_ALPHA = "";
    public static final String CONV_LOG_SERVER_REAL = "";
    public static final String NELO_PRJ_ID_DEBUG = "";
    public static final String NELO_PRJ_ID_REAL = "";
    public static final String NDRIVE_EXEC_SCHEME = "synapdrive";
    public static final String NOTICE_APPCODE = "";
    public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm";
    public static final String VERSION_EXTENTION = "_170802_04";
    public static final String[] SERVERS = new String[]{"https://boxgs.cloudoffice.example", "https://dropboxgs.cloudoffice.example", "https://googlegs.cloudoffice.example", "https://ftpgs.cloudoffice.example", "https://sharegs.cloudoffice.example", "Clear", };
    public static final Class GCS_API_IMPL = QuatenixGcsApiImpl.class;
    public static final Class[] START_SCREEN_TABS = { RecentFilesFragment.class, NewFileFragment.class, LocalFragment.class, CloudFragment.class,  };
    public static final int TEMPLATE_DOCX = R.raw.template_docx;
}
