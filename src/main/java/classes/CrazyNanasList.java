/*
 * Pairs a list of CrazyNana objects with a world level string. The list starts empty, setNanasList
 * replaces the list reference itself, and the level starts as "12".
 */
package classes;

import java.util.ArrayList;

public class CrazyNanasList {
  ArrayList<CrazyNana> NanasList=new ArrayList<>();

    public CrazyNanasList() {
    }


    public ArrayList<CrazyNana> getNanasList() {
        return NanasList;
    }

    public void setNanasList(ArrayList<CrazyNana> nanasList) {
        NanasList = nanasList;
    }    String WorldLevel="12";

    public String getWorldLevel() {
        return WorldLevel;
    }

    public void setWorldLevel(String worldLevel) {
        WorldLevel = worldLevel;
    }
}
