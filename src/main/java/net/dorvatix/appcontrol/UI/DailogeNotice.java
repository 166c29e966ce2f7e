/*
 * Declares a class with no fields or methods.
 */
package net.dorvatix.appcontrol.UI;

public class DailogeNotice {
}
