/*
 * Holds one answer from the identifier service: whether it is supported and its three ids.
 */
package com.hk.zenvenix.common.device.ids;

/**
 * The advertising identifiers a device's identifier service gives; empty where it has none.
 */
public class IdSupplier {

    private final boolean supported;
    private final String oaid;
    private final String vaid;
    private final String aaid;

    public IdSupplier(boolean supported, String oaid, String vaid, String aaid) {
        this.supported = supported;
        // Null ids are stored as "", so getOAID and toString never meet null.
        this.oaid = oaid == null ? "" : oaid;
        this.vaid = vaid == null ? "" : vaid;
        this.aaid = aaid == null ? "" : aaid;
    }

    public String getOAID() {
        return oaid;
    }

    @Override
    public String toString() {
        return "IdSupplier{supported=" + supported + ", oaid='" + oaid + "', vaid='" + vaid
                + "', aaid='" + aaid + "'}";
    }
}
