/*
 * Plain RelativeLayout whose two constructors only pass the context and XML attributes to the
 * superclass, adding no behaviour.
 */
package io.galvafen.telnetia.ui.widget.photocard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PBContentView extends RelativeLayout{

    public PBContentView(Context context) {
        super(context);
    }

    public PBContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
