/*
 * Holds one emoji record: its ID, the sender's user ID and full name, and a type ID. Each is a
 * String with a plain getter and setter, and each is null until it is set.
 */
package classes;

public class Emoji {

    /**
     * ID - Unique reference
     */
    String ID;

    String SenderUserID;

    String userFullName;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getSenderUserID() {
        return SenderUserID;
    }

    public void setSenderUserID(String senderUserID) {
        SenderUserID = senderUserID;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    String NanaMojiTypeID;

    public String getNanaMojiTypeID() {
        return NanaMojiTypeID;
    }

    /**
     * The argument is stored in NanaMojiTypeID, not in ID.
     */
    public void setNanaMojiTypeID(String nanaMojiID) {
        NanaMojiTypeID = nanaMojiID;
    }



}
