/*
 * Upload result that carries the download paths collected through add, in the order they were
 * added.
 */
package com.galnovex.sns.im.entity;

import com.galnovex.sns.im.wallspace.entity.ReceivedResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件上传结果
 *
 */
public class FileUploadResult extends ReceivedResult {

    private List<String> downloadPath;

    /**
     * Only this constructor creates the path list that add and getDownloadPath use.
     */
    public FileUploadResult() {
       this.downloadPath = new ArrayList<String>();
    }

    /**
     * Passes the code to the parent with an empty message.
     */
    public FileUploadResult(int code) {
        super(code, "");
    }

    public List<String> getDownloadPath() {
        return downloadPath;
    }

    public void add(String path) {
        downloadPath.add(path);
    }

}
