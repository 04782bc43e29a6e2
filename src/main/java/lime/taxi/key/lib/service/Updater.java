/*
 * Declares a class with no fields, constructors or methods.
 */
package lime.taxi.key.lib.service;

public class Updater {
	


}
