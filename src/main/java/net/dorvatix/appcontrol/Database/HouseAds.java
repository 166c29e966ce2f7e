/*
 * Mutable holder for one ad item: its link, title and image URL.
 */
package net.dorvatix.appcontrol.Database;

public class HouseAds {
    public String link;
    public String title;
    public String image;
}
