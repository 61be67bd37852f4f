/*
 * Exposes one permission name string as a constant in a nested permission class.
 */
package net.drarivel.pochifree;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "net.drarivel.pochifree.permission.C2D_MESSAGE";
    }
}
