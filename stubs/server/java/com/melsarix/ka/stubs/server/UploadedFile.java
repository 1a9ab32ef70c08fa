// Stand-in for the app's own server: one file part of a multipart/form-data request.
package com.melsarix.ka.stubs.server;

/**
 * multipart 请求中的一个文件.
 */
public class UploadedFile {

    private final String name;
    private final String fileName;
    private final String contentType;
    private final byte[] bytes;

    public UploadedFile(String name, String fileName, String contentType, byte[] bytes) {
        this.name = name;
        this.fileName = fileName;
        this.contentType = contentType;
        this.bytes = bytes;
    }

    /** 表单字段名 */
    public String getName() {
        return name;
    }

    /** 客户端的文件名 */
    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
