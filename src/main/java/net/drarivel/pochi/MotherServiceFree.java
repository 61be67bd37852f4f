/*
 * Empty subclass that runs MotherService under its own class name.
 */
package net.drarivel.pochi;

public class MotherServiceFree extends MotherService {
}
