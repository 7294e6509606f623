/*
 * A mutable holder with no checks: the ids and the type take any int. The no-argument constructor
 * leaves all three at 0, a type that MainActivity treats as a customer because it is not 2.
 */
package in.pelterix.gasapp.models;

/**
 * The signed-in user: client id, delivery man id and user type (1 = customer, 2 = delivery man).
 */
public class UserData {
    private int id;
    private int delMen_id;
    private int userType;

    public UserData() {
    }

    public UserData(int id, int delMen_id, int userType) {
        this.id = id;
        this.delMen_id = delMen_id;
        this.userType = userType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDelMen_id() {
        return delMen_id;
    }

    public void setDelMen_id(int delMen_id) {
        this.delMen_id = delMen_id;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
