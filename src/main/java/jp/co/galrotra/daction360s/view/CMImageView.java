/*
 * Image view with an enabled and a disabled look, set by changing the opacity of its drawable; it
 * starts enabled.
 */
package jp.co.galrotra.daction360s.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CMImageView extends AppCompatImageView {

/*
======================================================================================================================*
    Constructors
======================================================================================================================*
*/
    public CMImageView(final Context context, final AttributeSet attrs) {
        // Only the attribute-set constructor exists, so the view is created through XML inflation
        // or with explicit attributes.
        super(context, attrs);

        enable();
    }

/*
======================================================================================================================*
    Override/implement methods
======================================================================================================================*
*/
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }



/*
======================================================================================================================*
    Public methods
======================================================================================================================*
*/
    public void disable() {
        setEnabled(false);
        // 128 of the 0..255 image alpha range is about half opacity; only the drawable fades, not
        // the background.
        setImageAlpha(128);
    }

    public void enable() {
        setEnabled(true);
        // 255 restores the drawable to full opacity.
        setImageAlpha(255);
    }
}
