/*
 * Fixed constants for server access: the app id appended to endpoint paths, base address,
 * category, type and registration path.
 */
package net.dorvatix.appcontrol.Server;

public class ServerConfig {

    public static final String app_id = "38";
    // Server path
    public static final String BASE_URL = "http://panel.example/";
    public static final String app_categorie = "tvlg";

    public static final String APP_TYPE = "ADVANCE_PUSH";
    public static final String REGISTRATION_URL = "/user/register";
}
