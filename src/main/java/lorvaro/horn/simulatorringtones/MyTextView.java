/*
 * TextView that, when inflated from XML, sets the typeface loaded from the "Hello Avocado.ttf"
 * asset, with each instance loading the file again.
 */
package lorvaro.horn.simulatorringtones;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont();
    }

    private void applyCustomFont() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Hello Avocado.ttf"));
    }
}
