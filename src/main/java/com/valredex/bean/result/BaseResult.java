/*
 * Holds the reply fields that Gson fills by name. setStatus and setErrorMessage let a failed call
 * be marked locally without a server reply. errorCode has no setter, so it keeps what the reply
 * carried, or 0 when the reply has no such field.
 */
package com.valredex.bean.result;

/**
 * The envelope of every server reply: status 0 is success, status 3 with errorCode 101015 means
 * the login has expired, and 404 and 501 are set locally for a transport error and a parse error.
 * T only names the payload of a subclass. The payload field itself, data, is declared by each
 * subclass, and must not be declared here: Gson rejects two fields with the same JSON name.
 */
public class BaseResult<T> {

    private int status;
    private int errorCode;
    private String errorMessage;

    public BaseResult() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
