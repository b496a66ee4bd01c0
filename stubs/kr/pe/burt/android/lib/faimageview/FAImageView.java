/*
 * Working replacement for FAImageView (the library is not served): an ImageView that cycles the
 * frames it was given at its interval, looping when asked. Only what the app calls.
 */
package kr.pe.burt.android.lib.faimageview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class FAImageView extends ImageView {
    private final List<Integer> frames = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int interval = 100;
    private boolean loop;
    private int index;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (index == frames.size()) {
                if (!loop) {
                    return;
                }
                index = 0;
            }
            setImageResource(frames.get(index++));
            handler.postDelayed(this, interval);
        }
    };

    public FAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /** Adds a frame, a drawable resource, after the ones already given. */
    public void addImageFrame(int resId) {
        frames.add(resId);
    }

    /** Starts showing the frames from the first. */
    public void startAnimation() {
        handler.removeCallbacks(nextFrame);
        index = 0;
        if (!frames.isEmpty()) {
            nextFrame.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }
}
