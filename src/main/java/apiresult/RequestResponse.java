package apiresult;

/** The answer to a make request: the token to query the job with. Code 0 is success. */
public class RequestResponse {
    public int code;
    public String message;
    public Data data;

    public boolean isSuccess() {
        return code == 0;
    }

    public static class Data {
        public String token;
    }
}
