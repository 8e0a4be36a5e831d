package com.quatenix.office.persist;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.quatenix.office.FileManager;
import com.quatenix.office.utils.ConfigUtil;
import com.quatenix.office.utils.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class History {

    /**
     * Shared by all instances and used only by toString.
     */
    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    private String uri = "";
    private float scale = -1;   // -1: no stored scale
    /**
     * Taken from ConfigUtil when the object is built, so a History not loaded from a row starts
     * with that build-dependent value.
     */
    private boolean reflow = ConfigUtil.isNaverOrWorksOrNCS();
    private int offsetY = 0;
    private String tempDirName = "";
    private long dateTime = 0;
    private String localUri = "";   // uri of local path
    private int version = 0;
    private Bundle additionalinfo = null;

    public String getUri() {
        return this.uri;
    }

    public float getScale() {
        return this.scale;
    }

    public boolean isReflow() {
        return this.reflow;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    public void setUri(String uri) {
        // Normalized so it matches the form used as the table key.
        this.uri = History.getUriString(uri);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setReflow(boolean reflow) {
        this.reflow = reflow;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public String getTempDirName() {
        return this.tempDirName;
    }

    public void setTempDirName(String tempDirName) {
        // Null becomes empty because the temp_dir column is NOT NULL.
        this.tempDirName = (tempDirName == null) ? "" : tempDirName;
    }

    public long getDateTime() {
        return this.dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getLocalUri() {
        return localUri;
    }

    public void setLocalUri(String localUri) {
        // Normalized the same way as the main URI.
        this.localUri = History.getUriString(localUri);
    }

    //데이터베이스에 저장되는 값은 url 형식이므로 URI 형태로 변환해주어야한다.
    public static String getUriString(String uri) {
        // Null and empty input both give an empty string.
        String result = "";
        if (uri == null || (uri.isEmpty()))
            return result;

        if (uri.startsWith("/"))
            uri = "file://" + uri.replace("//", "/");

        // Strings with a scheme keep it and are returned through Uri.parse and toString.
        result = Uri.parse(uri).toString();
        return result;
    }

    public static String getFileName(String uri) {
        String fileName = "";

        if (uri == null)
            return fileName;

        fileName = uri;
        if (fileName.contains("://")) {
            Uri obj = Uri.parse(fileName);
            fileName = obj.getLastPathSegment();
        }

        // getLastPathSegment is null when the URI has no path, which yields an empty name.
        if (fileName == null) {
            fileName = "";
        } else {
            int i = fileName.lastIndexOf('/');
            if (i >= 0)
                fileName = fileName.substring(i + 1);
        }
        return fileName;
    }


    public String getFileName() {
        String fileName;
        if (this.uri.startsWith("nform://"))
            fileName = History.getFileName(getLocalUri());
        else fileName = History.getFileName(this.uri);
        return fileName;
    }

    public String getLocalFilePath() {
        String uri = localUri;
        if (uri.length() == 0)
            uri = this.uri;

        if (uri.startsWith("file://"))
            uri = uri.substring("file://".length());
        else if (uri.startsWith("ndrive://"))
            uri = "";

        return uri;
    }

    public Bundle getAdditionalinfo() {
        return additionalinfo;
    }

    public void setAdditionalinfo(Bundle additionalinfo) {
        this.additionalinfo = additionalinfo;
    }

    public boolean isNdrive() {
        return (uri.startsWith("ndrive://"));
    }

    public boolean isTempFile(Context context) {
        boolean result = false;
        // An empty URI marks an unsaved new document, which counts as temporary.
        if (uri == null || uri.equals(""))  //new file
        {
            result = true;
        } else {
            // Otherwise the answer depends on localUri, not uri: true when its path lies under the
            // template root directory.
            Uri obj = Uri.parse(localUri);
            if (obj != null) {
                String localPath = obj.getPath();
                if (localPath != null) {
                    File templateDir = FileManager.getTemplateDirRoot(context);
                    result = localPath.startsWith(templateDir.getAbsolutePath());
                }
            }
        }
        return result;
    }

    /**
     * Unlike isTempFile, an empty URI gives false; otherwise true when the local URI's path lies
     * under the content file root from Util.
     */
    public boolean isStream(Context context) {
        boolean result = false;
        if (uri != null && !uri.equals("")) {
            Uri obj = Uri.parse(localUri);
            if (obj != null) {
                String localPath = obj.getPath();
                if (localPath != null) {
                    File templateDir = Util.getContentNormalFileRootDir(context);
                    result = localPath.startsWith(templateDir.getAbsolutePath());
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Includes the derived local file path and a formatted date; a dateTime of 0 prints as the
        // epoch start.
        return "History{" +
                "URI='" + uri + '\'' +
                ", localUri='" + localUri + '\'' +
                ", scale=" + scale +
                ", reflow=" + reflow +
                ", offsetY=" + offsetY +
                ", tempDirName='" + tempDirName + '\'' +
                ", dateTime=" + FORMATTER.format(new Date(dateTime)) +
                ", version=" + version +
                ", localFilePath='" + getLocalFilePath() + '\'' +
                ", additionalinfo=" + Util.fromBundle(additionalinfo) +
                '}';
    }
}
