/*
 * SSID variant of WiFiSettingEditText: lengths from 8 to 31 characters inclusive count as in range
 * for the base class's flag and keyboard-action result.
 */
package jp.co.galrotra.daction360s.activity.camera_setting.WiFiSettingEditText;

import android.content.Context;
import android.util.AttributeSet;

public class SSIDSettingEditText extends WiFiSettingEditText {

    public SSIDSettingEditText(Context context) {
        super(context);
    }

    public SSIDSettingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSIDSettingEditText(Context context, AttributeSet attrs, int attrsDefault) {
        super(context, attrs, attrsDefault);
    }

    @Override
    protected int getMaxLength() {
        // Inclusive bound: 31 characters is in range, 32 is out.
        return 31;
    }

    @Override
    protected int getMinLength() {
        return 8;
    }
}
