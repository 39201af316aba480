// Stand-in for PhotoView (com.github.chrisbanes.photoview): the same library's older line,
// uk.co.senab.photoview.PhotoView (photoview library 1.2.4), under the newer class name.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
