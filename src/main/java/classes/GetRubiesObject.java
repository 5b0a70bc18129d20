package classes;

/**
 * One way to earn rubies, as the server lists it (getRubiesOptionsList). Quantity is the progress
 * so far and FromQuantity the goal, both integer text. enabled is local only: it starts true and
 * locks the row while its reward request runs.
 */
public class GetRubiesObject {

    String Type, Headline, Text, Reward, Quantity, FromQuantity;

    boolean enabled = true;

    public String getType() {
        return Type;
    }

    public String getHeadline() {
        return Headline;
    }

    public String getText() {
        return Text;
    }

    public String getReward() {
        return Reward;
    }

    public String getQuantity() {
        return Quantity;
    }

    public String getFromQuantity() {
        return FromQuantity;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
