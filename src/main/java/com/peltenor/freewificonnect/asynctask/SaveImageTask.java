/*
 * Writes a bitmap as PNG to a fixed file name in the app cache directory on a background thread.
 * GetCachedImageTask reads it back from the same path.
 */
package com.peltenor.freewificonnect.asynctask;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.constansts.AppConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImageTask extends AsyncTask<Void, Void, Void> {
    private Bitmap imgBitmap = null;

    public SaveImageTask(Bitmap imgBitmap) {
        this.imgBitmap = imgBitmap;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A null bitmap or a null cache directory ends the task without writing anything.
        if (imgBitmap == null) {
            return null;
        }
        File cacheDir = BaseApplication.getAppContext().getCacheDir();
        if (cacheDir == null) {
            return null;
        }

        // If the directory cannot be created, opening the stream throws FileNotFoundException,
        // which is only logged.
        if ( !cacheDir.exists() ) {
            cacheDir.mkdirs();
        }

        File file = new File(cacheDir, AppConstants.CACHED_IMG_NAME);
        // Each save overwrites the previously cached image. The quality value 100 has no effect
        // because PNG is lossless.
        try (FileOutputStream out = new FileOutputStream(file)) {
            imgBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
