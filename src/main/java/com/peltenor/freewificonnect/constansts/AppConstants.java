/*
 * Holds preference keys, user type codes, an image file name and a tracking id loaded from
 * resources.
 */
package com.peltenor.freewificonnect.constansts;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;

@SuppressWarnings("ALL")
public class AppConstants {

  public static final String PREF_KEY_PLACED_APPROVED = "placed_approved";
  public static final String PREF_KEY_PLACED_DIALOG_SHOWN = "placed_dialog_shown";

  public static final int USER_TYPE_GOOGLE = 1;
  public static final int USER_TYPE_FB = 2;

  public static final String CACHED_IMG_NAME = "location_img.PNG";

  /**
   * This is read once during class initialisation, so the application context must already be set
   * before any code first touches this class.
   */
  public static final String GA_TRACKING_ID = BaseApplication.getAppContext().getString(R.string
      .analytics_tracking_id);
}
