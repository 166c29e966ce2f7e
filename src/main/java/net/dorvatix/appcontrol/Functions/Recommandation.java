/*
 * Pairs an int icon with a link, both public and mutable.
 */
package net.dorvatix.appcontrol.Functions;

public class Recommandation {
    public int icon;
    public String link;

    public Recommandation(int icon, String link) {
        this.icon = icon;
        this.link = link;
    }
}
