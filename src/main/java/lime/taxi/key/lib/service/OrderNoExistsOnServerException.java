/*
 * Checked exception with no members of its own beyond what Exception provides.
 */
package lime.taxi.key.lib.service;

public class OrderNoExistsOnServerException extends Exception {

}
