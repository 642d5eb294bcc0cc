// Stand-in for the JsBridge library (not served by Maven Central): a handler the page's script can
// call by name.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
