/*
 * Fixes a ServiceWindow subclass to service index 3 when it is constructed.
 */
package net.drarivel.pochi.services;

import net.drarivel.pochi.ServiceWindow;

public class ServiceWindow3 extends ServiceWindow {
    public ServiceWindow3() {
        super();
        this.setServiceIndex(3);
    }
}
