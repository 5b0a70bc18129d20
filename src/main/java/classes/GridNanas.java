package classes;

/**
 * One company in the coupons grid, as the server lists it (getCompaniesList). No constructor, so
 * every field starts null.
 */
public class GridNanas {

    String ID, Name, ImageFile;

    public String getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public String getImageFile() {
        return ImageFile;
    }
}
