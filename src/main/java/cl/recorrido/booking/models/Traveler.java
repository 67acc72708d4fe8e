/*
 * Models a frequent traveler for the users/frequent_travelers.json endpoint. It extends Passenger
 * with a server id, a local database row id, contact fields and additional data. The annotations
 * mark which views each field binds to and which form parameter it posts as. extractPassenger
 * copies the booking fields into a plain Passenger, and getComparatorById orders travelers with
 * the user's own profile entry first.
 */
package cl.recorrido.booking.models;

import cl.recorrido.booking.R;
import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.annotations.BindTo;
import cl.recorrido.booking.annotations.FormParam;
import cl.recorrido.booking.annotations.SearchableID;
import cl.recorrido.booking.db.JsonBaseTable;
import cl.recorrido.booking.db.JsonTableRow;
import cl.recorrido.booking.models.booking.Passenger;

import java.util.Comparator;

@APICall(value = "users/frequent_travelers.json",
        accessTokenRequired = true, sessionRequired = true)
public class Traveler extends Passenger implements DataModel, JsonTableRow, Cloneable {

    public static final String FORM_PARAM_TRAVELER_FIRSTNAME = "frequent_traveler[first_name]";
    public static final String FORM_PARAM_TRAVELER_LASTNAME = "frequent_traveler[last_name]";
    public static final String FORM_PARAM_TRAVELER_NATIONALITY = "frequent_traveler[nationality]";
    public static final String FORM_PARAM_TRAVELER_DOCUMENT= "frequent_traveler[document]";
    public static final String FORM_PARAM_TRAVELER_IDENTIFICATION = "frequent_traveler[identification]";
    public static final String FORM_PARAM_TRAVELER_PHONE = "frequent_traveler[phone]";

    /**
     * ME_TRAVELER_ID marks the user's own profile entry, and UserInfo stores it as the dbid.
     * NEW_TRAVELER_ID is the server id given to a traveler that the constructor has just created.
     */
    public static int ME_TRAVELER_ID = -2;
    public static int NEW_TRAVELER_ID = -1;

    @SearchableID
    private long id;

    /**
     * Transient, so Java serialization leaves out this local database row id.
     */
    private transient long dbid;

    @BindTo({R.id.bayer_address})
    @FormParam(omitIf = "-1", value = "booking[address]")
    private String address;

    @BindTo({R.id.bayer_city})
    @FormParam(omitIf = "-1", value = "booking[city]")
    private String city;

    @FormParam("booking[phone]")
    @BindTo({R.id.bayer_phone, R.id.traveler_telephone_number})
    private String phone;

    private AdditionalTravelerData additionalData;

    /**
     * A fresh traveler starts unsaved both locally, with NEW_ENTRY as its row id, and on the
     * server, with NEW_TRAVELER_ID.
     */
    public Traveler() {
        dbid = JsonBaseTable.NEW_ENTRY;
        id = NEW_TRAVELER_ID;
    }

    @Override
    public long getDbId() {
        return dbid;
    }

    @Override
    public void setDbId(long id) {
        dbid = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    // HELPER METHODS ///////////////////////
    public Passenger extractPassenger() {
        Passenger passenger = new Passenger();
        passenger.setFirstName(getFirstName());
        passenger.setLastName(getLastName());
        passenger.setDocument(getDocument());
        passenger.setIdentification(getIdentification());
        passenger.setNationality(getNationality());
        passenger.setSeatId(getSeatId());
        passenger.setNumber(getNumber());
        passenger.setBusScheduleId(getBusScheduleId());
        passenger.setPrice(getPrice());
        passenger.setSeatKlassStars(getSeatKlassStars());
        passenger.setDirection(getDirection());
        // additionalData becomes the passenger's apiData. The traveler-only fields id, dbid,
        // address, city and phone are not copied.
        passenger.setApiData(getAdditionalData());
        return passenger;
    }

    public AdditionalTravelerData getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(AdditionalTravelerData additionalData) {
        this.additionalData = additionalData;
    }

    @Override
    public Traveler clone() throws CloneNotSupportedException {
        return (Traveler) super.clone();
    }

    /**
     * Joins direction and seat id with an underscore; direction A and seat 12 give A_12.
     */
    public String getTravelerIdentifier(){
        return String.format("%s_%s", getDirection(), getSeatId());
    }

    /**
     * Any traveler whose dbid equals ME_TRAVELER_ID sorts first. The rest sort by server id and
     * then by dbid, using the difference of the two values. For ids 5 and 3 the result 2 is
     * positive, so the traveler with id 3 comes first.
     */
    public static Comparator<Traveler> getComparatorById(){
        return new Comparator<Traveler>() {
            @Override
            public int compare(Traveler lhs, Traveler rhs) {
                long result;
                if (lhs.getDbId() == ME_TRAVELER_ID) {
                    result = -1;
                } else if (rhs.getDbId() == ME_TRAVELER_ID) {
                    result = 1;
                } else {
                    result = lhs.getId() - rhs.getId();
                    if (result == 0) {
                        result = lhs.getDbId() - rhs.getDbId();
                    }
                }
                return (int) result;
            }
        };
    }
}
