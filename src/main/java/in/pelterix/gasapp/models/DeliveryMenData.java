package in.pelterix.gasapp.models;

/**
 * One delivery man in the payment dialog's spinner, which shows his name.
 */
public class DeliveryMenData {
    private String men_id;
    private String name;
    private String station;

    public DeliveryMenData(String men_id, String name, String station) {
        this.men_id = men_id;
        this.name = name;
        this.station = station;
    }

    public String getMen_id() {
        return men_id;
    }

    @Override
    public String toString() {
        return name;
    }
}
