/*
 * Holds one payment row as plain text fields, each filled through its own setter and read back
 * through its getter. Nothing is parsed or checked, so dates and amounts stay exactly as they were
 * set. delMan_id has a setter and no getter, and the field is private, so no caller can read it
 * back.
 */
package in.pelterix.gasapp.models;

/**
 * One payment a customer handed to a delivery man, as his list shows it.
 */
public class DeliveryTransaction {
    private String id;
    private String tranc_id;
    private String delMan_id;
    private String status;
    /**
     * Kept apart from status; the class does not relate the two, so each is read only through its
     * own getter.
     */
    private String status1;
    private String client_name;
    private String del_date;
    private String pay_date;
    private String pay_receive;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTranc_id() {
        return tranc_id;
    }

    public void setTranc_id(String tranc_id) {
        this.tranc_id = tranc_id;
    }

    /**
     * No getter pairs with this setter.
     */
    public void setDelMan_id(String delMan_id) {
        this.delMan_id = delMan_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus1() {
        return status1;
    }

    public void setStatus1(String status1) {
        this.status1 = status1;
    }

    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public String getDel_date() {
        return del_date;
    }

    public void setDel_date(String del_date) {
        this.del_date = del_date;
    }

    public String getPay_date() {
        return pay_date;
    }

    public void setPay_date(String pay_date) {
        this.pay_date = pay_date;
    }

    public String getPay_receive() {
        return pay_receive;
    }

    public void setPay_receive(String pay_receive) {
        this.pay_receive = pay_receive;
    }
}
