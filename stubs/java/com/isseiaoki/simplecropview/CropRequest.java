// Part of a small replacement for SimpleCropView (com.isseiaoki.simplecropview), not the library,
// which is not served: the request that CropImageView.crop returns.
package com.isseiaoki.simplecropview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;

import com.isseiaoki.simplecropview.callback.CropCallback;

import java.io.InputStream;

public class CropRequest {
    private final CropImageView view;
    private final Uri source;

    CropRequest(CropImageView view, Uri source) {
        this.view = view;
        this.source = source;
    }

    /**
     * Crops at once, on the calling thread, and reports the cropped bitmap or the failure.
     */
    public void execute(CropCallback callback) {
        Bitmap cropped;
        try {
            Bitmap bitmap;
            if (source != null) {
                try (InputStream in = view.getContext().getContentResolver().openInputStream(source)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } else {
                bitmap = view.shownBitmap();
            }
            if (bitmap == null) {
                throw new IllegalStateException("No image to crop");
            }
            RectF frame = view.frameFor(bitmap.getWidth(), bitmap.getHeight());
            int left = Math.round(frame.left);
            int top = Math.round(frame.top);
            int width = Math.max(1, Math.min(Math.round(frame.width()), bitmap.getWidth() - left));
            int height = Math.max(1, Math.min(Math.round(frame.height()), bitmap.getHeight() - top));
            cropped = Bitmap.createBitmap(bitmap, left, top, width, height);
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        callback.onSuccess(cropped);
    }
}
