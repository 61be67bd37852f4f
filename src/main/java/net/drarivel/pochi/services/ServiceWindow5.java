/*
 * Fixes a ServiceWindow subclass to service index 5 when it is constructed.
 */
package net.drarivel.pochi.services;

import net.drarivel.pochi.ServiceWindow;

public class ServiceWindow5 extends ServiceWindow {
    public ServiceWindow5() {
        super();
        this.setServiceIndex(5);
    }
}
