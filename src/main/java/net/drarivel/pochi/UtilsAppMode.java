/*
 * Declares an empty subclass that inherits all of Utils' static members unchanged.
 */
package net.drarivel.pochi;

public class UtilsAppMode extends Utils {
}
