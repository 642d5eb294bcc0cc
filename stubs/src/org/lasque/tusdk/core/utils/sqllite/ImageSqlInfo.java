// Stand-in for the TuSdk camera and filter SDK (not served by Maven Central): one image of the
// device's media store, as the album returns it.
package org.lasque.tusdk.core.utils.sqllite;

import org.lasque.tusdk.core.struct.TuSdkSize;

public class ImageSqlInfo {

    public String path;
    public TuSdkSize size;
}
