// Stand-in for the TuSdk camera and filter SDK (not served by Maven Central): an image size in
// pixels.
package org.lasque.tusdk.core.struct;

public class TuSdkSize {

    public int width;
    public int height;

    public TuSdkSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
