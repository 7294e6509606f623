package in.pelterix.gasapp.utilities;

import org.json.JSONArray;

/**
 * Lists HomeActivity loads once for the screens after it: the stations and the delivery men.
 */
public class Helper_Variables {
    public static JSONArray allStations;
    public static JSONArray deliveryMenData;
}
