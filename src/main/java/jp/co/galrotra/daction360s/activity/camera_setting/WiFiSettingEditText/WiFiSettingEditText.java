/*
 * Abstract text field for Wi-Fi settings that accepts only printable ASCII and tracks whether its
 * length lies within a range set by the subclass. Each constructor calls init, which installs a
 * keyboard-action handler, a character filter and a text watcher. After every edit the watcher
 * recomputes the out-of-range flag and passes it to the Callback if one is set. isOutOfRange
 * returns the last computed value.
 */
package jp.co.galrotra.daction360s.activity.camera_setting.WiFiSettingEditText;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public abstract class WiFiSettingEditText extends AppCompatEditText {

    /**
     * Set only by the text watcher, so it reads false until the text first changes.
     */
    private boolean mIsOutOfRange;
    private Callback mCallback;

    public WiFiSettingEditText(Context context) {
        super(context);
        init(context);
    }

    public WiFiSettingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WiFiSettingEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        //keyboardの動作変更
        this.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_GO:
                        /** FALLTHROUGH **/
                    case EditorInfo.IME_ACTION_NEXT:
                        /** FALLTHROUGH **/
                    case EditorInfo.IME_ACTION_DONE:
                        final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // The keyboard is hidden for all three actions; the result is true only
                        // for a length within [min, max]. For the password field, 10 characters
                        // gives true (action consumed), while 5 gives false, leaving the action to
                        // default handling.
                        return (v.length() >= getMinLength() && v.length() <= getMaxLength());
                }
                // Any other action is reported as handled, and the keyboard stays up.
                return true;
            }
        });

        // setFilters replaces the whole filter array, so any filter set earlier, such as one from
        // an XML maxLength, is dropped. Length is therefore never capped while typing, only
        // flagged by the watcher.
        setAsciiFilter();
        setTextWatcher();

        mIsOutOfRange = false;
    }

    private void setAsciiFilter() {
        setFilters(new InputFilter[]{
              new InputFilter() {
                  @Override
                  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                      // ひらがたなど、ASCIIモードの範囲外を計測 (' ':0x20 '~':0x7E)
                      for (int i = start; i < end; i++) {
                          // A single character outside the range rejects the whole insertion. A
                          // paste mixing letters and one hiragana character inserts nothing at
                          // all, not just the letters.
                          if (source.charAt(i) < ' ' || source.charAt(i) > '~') {
                              return "";
                          }
                      }
                      // null keeps the inserted text unchanged.
                      return null;
                  }
              }
        });
    }

    private void setTextWatcher() {
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { /** unused **/ }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { /** unused **/ }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // For the SSID field, 7 characters gives true, 8 and 31 give false, and 32 gives
                // true.
                mIsOutOfRange = str.length() < getMinLength() || str.length() > getMaxLength();
                if (mCallback != null) {
                    // Fires after every change, even when the flag keeps its previous value.
                    mCallback.update(mIsOutOfRange);
                }
            }
        });
    }

    abstract protected int getMaxLength();

    abstract protected int getMinLength();

    public String getString() {
        return this.getText().toString();
    }

    public boolean isOutOfRange() {
        return mIsOutOfRange;
    }

    /**
     * May be set or replaced at any time; with null, the flag is still tracked but nothing is
     * notified.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public interface Callback {
        void update(boolean isOutOfRage);
    }
}
