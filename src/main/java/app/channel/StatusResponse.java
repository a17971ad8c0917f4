package app.channel;

/** A response carrying only a status. */
public final class StatusResponse {
    public final int status;

    public StatusResponse(int status) {
        this.status = status;
    }
}
