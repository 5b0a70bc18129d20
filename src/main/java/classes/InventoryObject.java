package classes;

/**
 * One row of the profile inventory; type 1 to 4 picks the item shown.
 */
public class InventoryObject {

    int type;

    public InventoryObject(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
