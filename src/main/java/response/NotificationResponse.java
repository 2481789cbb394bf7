package response;

import com.dralavo.arch.repository.DataFrom;

/**
 * One result of {@link com.dralavo.arch.repository.BaseRepository#fetch}: the data (or the error)
 * and where it came from. Callers read the data also as body or payload, and the source also as
 * dataFrom; these hold the same values.
 */
public class NotificationResponse<T> {

    public final DataFrom from;
    public final DataFrom dataFrom;
    public final T data;
    public final T body;
    public final T payload;
    public final Throwable error;

    public NotificationResponse(DataFrom from, T data, Throwable error) {
        this.from = from;
        this.dataFrom = from;
        this.data = data;
        this.body = data;
        this.payload = data;
        this.error = error;
    }

    @Override
    public String toString() {
        return "NotificationResponse{from=" + from + ", data=" + data + ", error=" + error + "}";
    }
}
