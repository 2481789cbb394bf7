package apiresult;

/** An answer of the server AI: its code (0 is success), message and data. */
public class ServerResponse<T> {
    public int code;
    public String message;
    public T data;

    public boolean isSuccess() {
        return code == 0;
    }
}
