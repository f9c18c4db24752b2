// Stand-in for the Tapjoy TapjoyConnectNotifier.
package com.tapjoy;

public interface TapjoyConnectNotifier {
    void connectSuccess();

    void connectFail();
}
