/*
 * Fixes a ServiceWindow subclass to service index 4 when it is constructed.
 */
package net.drarivel.pochi.services;

import net.drarivel.pochi.ServiceWindow;

public class ServiceWindow4 extends ServiceWindow {
    public ServiceWindow4() {
        super();
        this.setServiceIndex(4);
    }
}
