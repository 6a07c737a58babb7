/* Stand-in for Play services' ImageManager (an image loader): reads the picture file that a file URI
 * names into a BitmapDrawable and calls the listener at once, with a null drawable when nothing
 * can be read there. */
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public final class ImageManager {

    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }

    private final Context _context;

    private ImageManager(Context context) {
        _context = context;
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context);
    }

    public void loadImage(OnImageLoadedListener listener, Uri uri) {
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
        Drawable drawable = bitmap == null ? null : new BitmapDrawable(_context.getResources(), bitmap);
        listener.onImageLoaded(uri, drawable, drawable != null);
    }
}
