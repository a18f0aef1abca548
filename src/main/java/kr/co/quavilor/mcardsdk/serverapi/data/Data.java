/*
 * Generic envelope sent and received by the server calls: a Header of public string fields plus a
 * CommunicationBody typed by the request T, which is bound to Req, and by the reply type R.
 */
package kr.co.quavilor.mcardsdk.serverapi.data;

public class Data<T extends Req, R> {
    private Header header;
    private CommunicationBody <T, R> body;

    public Data(Header header, CommunicationBody<T, R> body) {
        this.header = header;
        this.body = body;
    }

    /**
     * Takes a raw-typed body and sets no header, so the header stays null until setHeader is
     * called.
     */
    public Data(CommunicationBody body) {
        this.body = body;
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public CommunicationBody<T, R> getBody() {
        return body;
    }

    public void setBody(CommunicationBody<T, R> body) {
        this.body = body;
    }

    /**
     * Its fields are public and set only through the five-argument constructor; there is no
     * no-argument constructor.
     */
    public static class Header {
        public String name;
        public String version;
        public String from;
        public String request_date;
        public String response_date;

        public Header(String name, String version, String from, String request_date, String response_date) {
            this.name = name;
            this.version = version;
            this.from = from;
            this.request_date = request_date;
            this.response_date = response_date;
        }
    }
}
