package com.peltenor.permissions.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.peltenor.permissions.R;
import com.peltenor.permissions.listener.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that issues runtime permission requests through its Permission helper and routes the
 * system's results back to that helper's listener.
 */
public class PermissionActivity extends AppCompatActivity {
	/**
	 * Shared by all instances. Every code passed to setRequestCode is added here, and results with
	 * any other code are ignored, except REQUEST_CODE_SETTINGS. Codes are only added, never
	 * removed, and duplicates are kept.
	 */
	private static final List<Integer> sRequestCodeList = new ArrayList<>();
	// This is the unique code used for requests to the system settings
	private static final int REQUEST_CODE_SETTINGS = 10000;
	/**
	 * Keeps mPermission non-null from the start. Constructing any Permission for this activity
	 * replaces it, so the last one created receives the results.
	 */
	private Permission mPermission = new Permission(this);

	@Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (sRequestCodeList.contains(requestCode)) {
			// For registered codes, this path only handles a return from the write-settings
			// screen, whose outcome comes from Settings.System.canWrite. Below M nothing is
			// reported.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (Settings.System.canWrite(PermissionActivity.this)) {
					mPermission.mPermissionListener.onPermissionGranted(requestCode);
				} else {
					mPermission.handlePermissionDenial(requestCode);
				}
			}
		} else {
			// The request code is the same as the Setting Access code, re-check
			// the permissions
			if (REQUEST_CODE_SETTINGS == requestCode) {
				// Returning from the app details screen runs the whole check again, so a
				// permission granted there ends in onPermissionGranted.
				mPermission.check();
			}
		}
	}

	@Override public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
		// Results of a fragment's own request go on to that fragment.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (sRequestCodeList.contains(requestCode)) {
			// Every result must be a grant. An empty array, as an interrupted request delivers,
			// counts as a denial.
			boolean granted = grantResults.length > 0;
			for (final int grantResult : grantResults) {
				granted &= grantResult == PackageManager.PERMISSION_GRANTED;
			}
			if (granted) {
				mPermission.mPermissionListener.onPermissionGranted(requestCode);
			} else {
				mPermission.handlePermissionDenial(requestCode);
			}
		}
	}

	/**
	 * Called by the Permission constructor so that this activity reports results to it.
	 */
	void setPermission(final Permission permission) {
		mPermission = permission;
	}

	/**
	 * Settings for one permission request. The listener must be set before check(), or check()
	 * does nothing; setPermission must also be called first.
	 */
	public static class Permission {

		private String mRationaleMessage;
		private String mPermissionDeniedMessage;
		private String[] mPermissions;
		private int mRequestCode;
		private PermissionListener mPermissionListener = null;
		private final PermissionActivity mActivity;

		public Permission(final PermissionActivity activity) {
			mActivity = activity;
			mActivity.setPermission(this);
		}

		public Permission setPermission(final String... permission) {
			mPermissions = permission;
			return this;
		}

		public Permission setRationaleMessage(final String rationaleMessage) {
			mRationaleMessage = rationaleMessage;
			return this;
		}

		public Permission setPermissionDeniedMessage(final String permissionDeniedMessage) {
			mPermissionDeniedMessage = permissionDeniedMessage;
			return this;
		}

		public Permission setPermissionListener(final PermissionListener permissionListener) {
			mPermissionListener = permissionListener;
			return this;
		}

		/**
		 * Registers the code in the shared list, without which results carrying it are ignored.
		 */
		public Permission setRequestCode(final int requestCode) {
			mRequestCode = requestCode;
			sRequestCodeList.add(requestCode);
			return this;
		}

		/**
		 * From M on, WRITE_SETTINGS is read from Settings.System.canWrite rather than
		 * checkSelfPermission.
		 */
		public static boolean isPermissionGranted(final Context context, final String permission) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (permission.equals(Manifest.permission.WRITE_SETTINGS)) {
					return Settings.System.canWrite(context);
				}
			}
			return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
		}

		/**
		 * Stops at the first ungranted permission and requests the whole array.
		 * onPermissionGranted is called here only if nothing had to be requested; an empty array
		 * reports granted at once.
		 */
		public void check() {
			if (mPermissionListener != null) {
				// Assume all are granted at first, set to false as soon as an un-granted permission appears
				boolean allPermissionsGranted = true;

				for (String permission : mPermissions) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (permission.equals(Manifest.permission.WRITE_SETTINGS)) {
							if (Settings.System.canWrite(mActivity)) {
								// Write settings access is granted; the other permissions are
								// still checked.
								allPermissionsGranted = true;
								continue;
							}
							allPermissionsGranted = false;
							// The screen's result returns through onActivityResult with
							// mRequestCode.
							final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
							mActivity.startActivityForResult(intent, mRequestCode);
							continue;
						}
					}

					if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
						allPermissionsGranted = false;
						// The system returns true here only after the user has already denied this
						// permission once.
						if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
							// Permission explanation unavailable so simply pass to denied path
							if (mRationaleMessage == null || mRationaleMessage.isEmpty()) {
								handlePermissionDenial(mRequestCode);
								break; // If one permission fails, no need to continue
							} // Display explanation before requesting the permission
							final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
							builder.setMessage(mRationaleMessage);
							builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int which) {
									// Requests the whole set, not only this permission, under the
									// same code.
									ActivityCompat.requestPermissions(mActivity, mPermissions, mRequestCode);
								}
							});
							builder.show();
							break; // If one permission fails, no need to check the others
						} // No explanation needed, can request the permission directly
						ActivityCompat.requestPermissions(mActivity, mPermissions, mRequestCode);
						break; // If one permission fails, no need to check the others
					}
				}
				if (allPermissionsGranted) {
					mPermissionListener.onPermissionGranted(mRequestCode);
				}
			}
		}

		/**
		 * With no denied message the listener hears at once. Otherwise the non-cancelable dialog
		 * offers Settings, whose return re-runs check(), or cancel, which reports the denial.
		 */
		private void handlePermissionDenial(final int requestCode) {
			if (mPermissionDeniedMessage == null || mPermissionDeniedMessage.isEmpty()) {
				mPermissionListener.onPermissionDenied(requestCode);
			} else {
				new AlertDialog.Builder(mActivity).setMessage(mPermissionDeniedMessage).setCancelable(false)
					.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
						@Override public void onClick(final DialogInterface dialog, final int which) {
							final Intent intent = new Intent();
							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							final Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
							intent.setData(uri);
							mActivity.startActivityForResult(intent, REQUEST_CODE_SETTINGS);
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override public void onClick(final DialogInterface dialog, final int which) {
							mPermissionListener.onPermissionDenied(requestCode);
						}
					}).create().show();
			}
		}
	}
}
