/*
 * A plain View with both standard constructors, so it can be built in code or inflated from XML.
 */
package com.android.eyeshield.liet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class EyehieldView extends View {

    public EyehieldView(Context context) {
        super(context);
    }

    public EyehieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
