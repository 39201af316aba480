package net.renberia.appsport;

/**
 * Envelope of every API reply: status, message and the data itself.
 */
public class MyResponse<T> {

    private String status;

    private String message;

    /**
     * Null when the reply carries no data, as ApiClientTest checks.
     */
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
