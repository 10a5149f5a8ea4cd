/*
 * Stand-in for the WaveLineView library (not served by Maven Central): a view that draws a
 * moving wave line between startAnim and stopAnim.
 */
package jaygoo.widget.wlv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WaveLineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private boolean paused;
    private float phase;

    public WaveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x1E, 0x6F, 0xD9));
        paint.setStrokeWidth(4);
    }

    public void startAnim() {
        running = true;
        invalidate();
    }

    public void stopAnim() {
        running = false;
        invalidate();
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        invalidate();
    }

    public void release() {
        running = false;
    }

    /**
     * Amplitude is fixed at a third of the height, not set by volume as in the library; a stopped
     * view draws flat, and pausing freezes the phase.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float mid = getHeight() / 2f;
        float amplitude = running ? getHeight() / 3f : 0;
        float lastY = mid;
        for (int x = 1; x < getWidth(); x += 4) {
            float y = mid + amplitude * (float) Math.sin(x / 40f + phase);
            canvas.drawLine(x - 4, lastY, x, y, paint);
            lastY = y;
        }
        if (running && !paused) {
            phase += 0.2f;
            postInvalidateOnAnimation();
        }
    }
}
