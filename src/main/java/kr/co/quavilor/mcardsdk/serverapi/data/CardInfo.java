/*
 * Mutable holder for one card record, with no logic beyond getters and setters that store and
 * return field values as given. Fields use underscore names, and nothing here converts, validates
 * or copies them, so callers see exactly what was set or bound.
 */
package kr.co.quavilor.mcardsdk.serverapi.data;

public class CardInfo {
    private String mid;
    private String cu_code;
    private String site_name;
    private String employee_no;
    private String name;
    /**
     * The five int fields default to 0 when never set, so a record built without them reads 0
     * rather than signalling absence.
     */
    private int issue_order;
    private int card_type;
    private int card_status;
    private int issuer_type;
    private int issue_status;
    /**
     * The three time fields are kept as raw strings; no format is parsed or enforced here, so any
     * ordering or expiry check must parse them first.
     */
    private String issue_time;
    private String start_time;
    private String expire_time;
    /**
     * photo and m2key are plain strings too; any encoding they carry is left to the code that
     * fills and reads them.
     */
    private String photo;
    private String m2key;

    public String getMid() {
        return mid;
    }

    /**
     * Every String setter accepts null and stores it without checks.
     */
    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getCu_code() {
        return cu_code;
    }

    public void setCu_code(String cu_code) {
        this.cu_code = cu_code;
    }

    public String getSite_name() {
        return site_name;
    }

    public void setSite_name(String site_name) {
        this.site_name = site_name;
    }

    public String getEmployee_no() {
        return employee_no;
    }

    public void setEmployee_no(String employee_no) {
        this.employee_no = employee_no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIssue_order() {
        return issue_order;
    }

    public void setIssue_order(int issue_order) {
        this.issue_order = issue_order;
    }

    public int getCard_type() {
        return card_type;
    }

    public void setCard_type(int card_type) {
        this.card_type = card_type;
    }

    public int getCard_status() {
        return card_status;
    }

    public void setCard_status(int card_status) {
        this.card_status = card_status;
    }

    public int getIssuer_type() {
        return issuer_type;
    }

    public void setIssuer_type(int issuer_type) {
        this.issuer_type = issuer_type;
    }

    public int getIssue_status() {
        return issue_status;
    }

    public void setIssue_status(int issue_status) {
        this.issue_status = issue_status;
    }

    public String getIssue_time() {
        return issue_time;
    }

    public void setIssue_time(String issue_time) {
        this.issue_time = issue_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(String expire_time) {
        this.expire_time = expire_time;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getM2key() {
        return m2key;
    }

    public void setM2key(String m2key) {
        this.m2key = m2key;
    }
}
