/*
 * Mutable holder for a response's string code and message, both null until their setters are
 * called.
 */
package net.elrarix;

public class ResponseResult {

    private String msg;
    private String code;

    public ResponseResult() {
        super();
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
