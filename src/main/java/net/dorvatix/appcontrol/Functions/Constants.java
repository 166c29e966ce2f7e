/*
 * Process-wide static state shared between classes: the two ad lists, and a DatabaseHandler that
 * stays null until some code assigns it.
 */
package net.dorvatix.appcontrol.Functions;

import java.util.ArrayList;

import net.dorvatix.appcontrol.Database.DatabaseHandler;
import net.dorvatix.appcontrol.Database.HouseAds;

public class Constants {
    public static ArrayList<HouseAds> houseads = new ArrayList<HouseAds>();
    public static ArrayList<HouseAds> interstitial = new ArrayList<HouseAds>();
    public static DatabaseHandler databaseHandler;
}
