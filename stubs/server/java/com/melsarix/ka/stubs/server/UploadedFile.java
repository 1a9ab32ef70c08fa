// Stand-in for the app's own server: one file part of a multipart/form-data request.
package com.melsarix.ka.stubs.server;

/** multipart 请求中的一个文件: 客户端的文件名与内容 */
public class UploadedFile {

    private final String fileName;
    private final byte[] bytes;

    public UploadedFile(String fileName, byte[] bytes) {
        this.fileName = fileName;
        this.bytes = bytes;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
