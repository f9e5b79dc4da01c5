// Stand-in for the MSA OAID SDK's IdSupplier: the device identifiers.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    String getAAID();

    String getVAID();

    void shutDown();
}
