// Stand-in for the droidninja filepicker's FrescoManager: the stand-in picker loads no thumbnails, so nothing to set up.
package droidninja.filepicker.utils.image;

import android.content.Context;

public class FrescoManager {
    public static void init(Context context) {
    }
}
