package kr.co.quavilor.mcardsdk.serverapi.data;

/**
 * Body of the Data envelope: the request going out and the response coming back.
 */
public class CommunicationBody<T, R> {
    private T request;
    private R response;

    public CommunicationBody(T request, R response) {
        this.request = request;
        this.response = response;
    }

    public R getResponse() {
        return response;
    }

    /**
     * Result part of every response; code 0 is success.
     */
    public static class Result {
        public int code;
        public String desc;
    }
}
