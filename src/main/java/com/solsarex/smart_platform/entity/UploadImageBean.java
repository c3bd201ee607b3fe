package com.solsarex.smart_platform.entity;

/**
 * An uploaded image: path is what is shown, url what is submitted (both the upload's url),
 * fileId the server's file id, filePath the local file it came from. Java, so that Kotlin callers
 * see platform types: they store a map lookup in url and read it back as a String.
 */
public class UploadImageBean {
    private String path;
    private String url;
    private String fileId;
    private String filePath;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
