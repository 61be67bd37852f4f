/*
 * Fixes a ServiceWindow subclass to service index 2 when it is constructed.
 */
package net.drarivel.pochi.services;

import net.drarivel.pochi.ServiceWindow;

public class ServiceWindow2 extends ServiceWindow {
    public ServiceWindow2() {
        super();
        this.setServiceIndex(2);
    }
}
