/*
 * MotherService unchanged, registered under the MotherServicePro class name.
 */
package net.drarivel.pochi;

public class MotherServicePro extends MotherService {
}
