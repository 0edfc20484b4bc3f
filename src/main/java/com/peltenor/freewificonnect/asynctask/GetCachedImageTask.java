/*
 * Loads a bitmap saved in the app cache directory under a fixed file name and shows it in an
 * ImageView. Decoding runs on a background thread. The view is held through a weak reference, so
 * the task does not keep it alive, and the bitmap is applied on the main thread only if both the
 * bitmap and the view still exist.
 */
package com.peltenor.freewificonnect.asynctask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.constansts.AppConstants;

import java.io.File;
import java.lang.ref.WeakReference;

public class GetCachedImageTask extends AsyncTask<Void, Void, Bitmap> {

    private WeakReference<ImageView> locationImg = null;

    public GetCachedImageTask(ImageView locationImg) {
        this.locationImg = new WeakReference<ImageView>(locationImg);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap imgBitmap = null;

        File cacheDir = BaseApplication.getAppContext().getCacheDir();
        if (cacheDir != null && cacheDir.exists()) {
            File file = new File(cacheDir, AppConstants.CACHED_IMG_NAME);
            if (file.exists()) {
                try {
                    // If decoding runs out of memory, the error is logged, the result stays null
                    // and nothing is shown.
                    imgBitmap = BitmapFactory.decodeFile(file.toString());
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
        return imgBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap imgBitmap) {
        super.onPostExecute(imgBitmap);
        if (imgBitmap == null || locationImg == null || locationImg.get() == null) {
            return;
        }
        locationImg.get().setImageBitmap(imgBitmap);
    }
}
