// Stand-in for the app's own server: thrown by a handler to end the request with a failure envelope.
package com.melsarix.ka.stubs.server;

/**
 * 处理中抛出即以 {"status": status, "message": message} 应答结束请求.
 */
public class Failure extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String status;

    public Failure(String message) {
        this(Reply.FAIL, message);
    }

    public Failure(String status, String message) {
        super(message);
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
