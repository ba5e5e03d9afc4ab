/*
 * Password variant of WiFiSettingEditText: lengths from 8 to 16 characters inclusive count as in
 * range for the base class's flag and keyboard-action result.
 */
package jp.co.galrotra.daction360s.activity.camera_setting.WiFiSettingEditText;

import android.content.Context;
import android.util.AttributeSet;

public class PasswordSettingEditText extends WiFiSettingEditText {

    public PasswordSettingEditText(Context context) {
        super(context);
    }

    public PasswordSettingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordSettingEditText(Context context, AttributeSet attrs, int attrsDefault) {
        super(context, attrs, attrsDefault);
    }

    @Override
    protected int getMaxLength() {
        // Inclusive bound: 16 characters is in range, 17 is out.
        return 16;
    }

    @Override
    protected int getMinLength() {
        return 8;
    }
}
