/*
 * Fixes a ServiceWindow subclass to service index 1 when it is constructed.
 */
package net.drarivel.pochi.services;

import net.drarivel.pochi.ServiceWindow;

public class ServiceWindow1 extends ServiceWindow {
    public ServiceWindow1() {
        super();
        this.setServiceIndex(1);
    }
}
