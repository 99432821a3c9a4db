// Part of a small replacement for SimpleCropView (com.isseiaoki.simplecropview), not the library,
// which is not served: what a crop request reports to.
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}
