package apiresult;

/** The answer to an upload: the file's URL on the server. Code 0 is success. */
public class UploadResponse {
    public int code;
    public String message;
    public Data data;

    public boolean isSuccess() {
        return code == 0;
    }

    public static class Data {
        public String url;
    }
}
