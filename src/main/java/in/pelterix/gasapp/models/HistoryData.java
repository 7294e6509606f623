/*
 * Holds one order as the history list reads it: service, company, address, cylinder type and
 * count, costs, amounts received and due, and the creation date. Every field is a String set one
 * at a time, with no checks or conversion. Numbers such as total_cost or balanceAmount therefore
 * stay text, and any sum or comparison must parse them first. client_id, installation_cost and
 * payStatus have setters but no getters, so nothing outside the object reads them.
 */
package in.pelterix.gasapp.models;

/**
 * One order in the customer's history.
 */
public class HistoryData {
    private String id;
    private String client_id;
    private String service;
    private String company;
    private String address;
    private String cylinder_type;
    private String no_cylinder;
    /**
     * The class keeps no link between total_cost, received_amount and balanceAmount. Nothing makes
     * received plus balance equal the total; each holds whatever was set.
     */
    private String total_cost;
    private String installation_cost;
    private String received_amount;
    private String balanceAmount;
    private String payStatus;
    /**
     * Kept as given; nothing here parses or orders it.
     */
    private String date_created;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCylinder_type() {
        return cylinder_type;
    }

    public void setCylinder_type(String cylinder_type) {
        this.cylinder_type = cylinder_type;
    }

    public String getNo_cylinder() {
        return no_cylinder;
    }

    public void setNo_cylinder(String no_cylinder) {
        this.no_cylinder = no_cylinder;
    }

    public String getTotal_cost() {
        return total_cost;
    }

    public void setTotal_cost(String total_cost) {
        this.total_cost = total_cost;
    }

    public void setInstallation_cost(String installation_cost) {
        this.installation_cost = installation_cost;
    }

    public String getReceived_amount() {
        return received_amount;
    }

    public void setReceived_amount(String received_amount) {
        this.received_amount = received_amount;
    }

    public String getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(String balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getDate_created() {
        return date_created;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }
}
