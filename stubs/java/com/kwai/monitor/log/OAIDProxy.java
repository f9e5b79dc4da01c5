// Stand-in for the Kuaishou TurboAgent SDK's OAIDProxy: where TurboAgent gets the device's OAID.
package com.kwai.monitor.log;

public interface OAIDProxy {
    String getOAID();
}
