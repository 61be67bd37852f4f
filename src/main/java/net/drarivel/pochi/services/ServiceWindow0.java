/*
 * Fixes a ServiceWindow subclass to service index 0 when it is constructed.
 */
package net.drarivel.pochi.services;

import net.drarivel.pochi.ServiceWindow;

public class ServiceWindow0 extends ServiceWindow {
    public ServiceWindow0() {
        super();
        this.setServiceIndex(0);
    }
}
