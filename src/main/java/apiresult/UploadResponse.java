package apiresult;

/** The answer to an upload: the file's URL on the server. */
public class UploadResponse extends ServerResponse<UploadResponse.Data> {

    public static class Data {
        public String url;
    }
}
