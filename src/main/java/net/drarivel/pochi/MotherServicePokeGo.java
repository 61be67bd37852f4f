/*
 * MotherService unchanged, registered under the MotherServicePokeGo class name.
 */
package net.drarivel.pochi;

public class MotherServicePokeGo extends MotherService {
}
