// Stand-in for the droidninja filepicker's FilePickerBuilder: opens the stand-in photo picker.
package droidninja.filepicker;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class FilePickerBuilder {
    private int mMaxCount = 9;
    private int mTheme = 0;

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        mMaxCount = maxCount;
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        mTheme = theme;
        return this;
    }

    public void pickPhoto(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), FilePickerActivity.class)
                .putExtra(FilePickerActivity.EXTRA_MAX_COUNT, mMaxCount)
                .putExtra(FilePickerActivity.EXTRA_THEME, mTheme);
        fragment.startActivityForResult(intent, FilePickerActivity.REQUEST_CODE_PHOTO);
    }
}
