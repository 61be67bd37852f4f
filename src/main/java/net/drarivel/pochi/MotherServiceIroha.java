/*
 * MotherService unchanged, registered under the MotherServiceIroha class name.
 */
package net.drarivel.pochi;

public class MotherServiceIroha extends MotherService {
}
