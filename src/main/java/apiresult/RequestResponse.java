package apiresult;

/** The answer to a make request: the token to query the job with. */
public class RequestResponse extends ServerResponse<RequestResponse.Data> {

    public static class Data {
        public String token;
    }
}
