package apiresult;

import java.util.List;

/**
 * The state of a make job: ready or not, how many seconds to wait before asking again, and when
 * ready, one item per output parameter.
 */
public class QueryResponse extends ServerResponse<Void> {
    public boolean ready;
    public int retryAfter;
    public Result result;

    public boolean isReady() {
        return ready;
    }

    public int retryAfter() {
        return retryAfter;
    }

    public static class Result {
        public Data data;
    }

    public static class Data {
        public List<MakeItem> params;
    }

    /** One output: its parameter name and its value (a text, or the URL of a file). */
    public static class MakeItem {
        public String name;
        public int code;
        public String value;

        public boolean isSuccess() {
            return code == 0;
        }
    }
}
