/*
 * TextView that, when inflated from XML, sets the typeface loaded from the comicsansmsgras.ttf
 * asset, with each instance loading the file again.
 */
package lorvaro.horn.simulatorringtones;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyComicTextView extends TextView {
    public MyComicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyComicFont();
    }

    private void applyComicFont() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "comicsansmsgras.ttf"));
    }
}
