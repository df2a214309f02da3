/*
 * Draws an animated green wave near the bottom of the screen from five overlapping sine curves,
 * whose height eases between a low, middle and high size. start() begins a redraw loop. Each
 * onDraw steps the height by 5 px toward a target set by yFlag and halfFlag, advances the phase,
 * renders the curves into an offscreen bitmap and schedules the next frame 30 ms later.
 * setHeightScale raises the target at once but lowers it only through a 500 ms delayed handler
 * message. stop() lets the wave shrink and ends the loop one second later through another message.
 */
package com.elneria.tfzniot.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.SystemPreference;

public class IosWaveView extends View {

    private static final String TAG = "IosWaveView";

    private static final int MAX_LEVEL = 3;

    private final float ATTENUATION_FACTOR = 2f;
    private final float WAVE_WIDE_FACTOR = 2.3f;
    private final int COLOR = 0xFF00FF00;
    /**
     * The bitmap size and the curve width come from the screen size stored in preferences, not
     * from this view's measured size.
     */
    private final int WIDTH = SystemPreference.getInt(BoniApplication.getInstance(), "screenWidth");
    private final int HEIGHT = SystemPreference.getInt(BoniApplication.getInstance(), "screenHeight");
    private final float MAX = DensityUtil.dip2px(BoniApplication.getInstance(), 30);
    private final float MIN = DensityUtil.dip2px(BoniApplication.getInstance(), 10);
    private float mPhase = 0;
    private float mSpeed = 0.5f;
    /**
     * Current wave height in pixels; onDraw keeps it between MIN and MAX and truncates it to whole
     * pixels on each frame.
     */
    private float mNoise = MIN;
    private final float WAVE_Y_POINT = SystemPreference.getInt(BoniApplication.getInstance(),"screenHeight") - DensityUtil.dip2px(BoniApplication.getInstance(), 50);

    private Paint mCachePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint mClearPaint = new Paint();
    private Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap mCachedBitmap;
    private Path mPath = new Path();
    private boolean yFlag = false;
    private float mHeightScale = 0;
    private boolean halfFlag = false;
    /**
     * Message 0 toggles growing and shrinking, 1 ends the draw loop, and 2 applies a delayed lower
     * level carried in arg1.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    yFlag = !yFlag;
                    break;
                case 1:
                    mPlayFlag = false;
                    break;
                case 2:
                    mHeightScale = msg.arg1;
                    yFlag = false;
                    // A nonzero level stops the shrink at the midpoint of MIN and MAX; level 0
                    // lets it fall to MIN.
                    if (msg.arg1 == 0)
                        halfFlag = false;
                    else
                        halfFlag = true;
                    break;
            }
        }
    };

    private long mStayTime = 1000;


    private Canvas mCachedCanvas;
    private boolean mPlayFlag;

    public void setHeightScale(int level) {
        float lastScale = mHeightScale;
        // Levels 1 and 2 both cap growth at the midpoint; level 3 or above lets the wave reach
        // MAX.
        if (level == 2)
            level = 1;
        if (level > lastScale) {
            // A rise cancels any pending decrease, so the wave does not drop right after growing.
            mHandler.removeMessages(2);
            mHeightScale = Math.min(level, 3);
            yFlag = true;
            if (level >= 3)
                halfFlag = false;
            else
                halfFlag = true;
        } else if (level < lastScale) {
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = Math.min(level, 3);
            // While a decrease is already pending, later decreases are dropped, so the first one
            // queued wins.
            if (!mHandler.hasMessages(2))
                mHandler.sendMessageDelayed(msg, 500);
        }

    }

    public void scaleLargeWave(long time) {
        if (time <= 0) {
            yFlag = true;
        } else {
            // Message 0 toggles yFlag rather than setting it, so the wave shrinks if it is already
            // growing when the message arrives.
            mHandler.sendEmptyMessageDelayed(0, time);
        }
    }

    public void stop() {
        yFlag = false;
        halfFlag = false;
        // With both flags cleared, onDraw shrinks the wave toward MIN, and the loop ends after
        // mStayTime; a second stop queues no second message.
        if (!mHandler.hasMessages(1)) {
            mHandler.sendEmptyMessageDelayed(1, mStayTime);
        }
    }

    public IosWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void _drawLine(float attenuation, float stokeWidth, float alpha, Canvas canvas) {
        mCachePaint.setStrokeWidth(stokeWidth);
        mCachePaint.setAlpha((int) (alpha * 0xFF));

        float maxX = WIDTH;

        float x;
        float y;

        mPath.reset();
        mPath.moveTo(0, WAVE_Y_POINT);

        float u = 1f / attenuation;

        // i runs from -2 to 2 in steps of 0.01, about 401 points, spread across the width: i=-2
        // gives x=0 and i=0 gives WIDTH/2.
        for (float i = -ATTENUATION_FACTOR; i <= ATTENUATION_FACTOR; i += 0.01) {
            x = maxX * ((i + ATTENUATION_FACTOR) / (2 * ATTENUATION_FACTOR));

            // The envelope is 1 at the centre and (1/3)^4≈0.012 at both ends, so each curve tapers
            // off. Dividing by attenuation scales the curve, and a negative value flips it, so -6
            // gives a curve one sixth as tall, upside down.
            y = _globalAttenuationFn(i) * u * (float) Math.sin(WAVE_WIDE_FACTOR * i - mPhase);

            y = WAVE_Y_POINT + mNoise * y;


            mPath.lineTo(x, y);
        }

        canvas.drawPath(mPath, mCachePaint);
    }

    private float _globalAttenuationFn(float x) {
        return (float) Math.pow(8.0 / (Math.pow(x, 4) + 8.0), 4);
    }

    private void init() {

        mCachePaint.setStyle(Paint.Style.STROKE);

        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mCachedBitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ALPHA_8);

        mCachedCanvas = new Canvas(mCachedBitmap);

        // The bitmap stores only alpha. This filter multiplies the colour by zero and adds COLOR,
        // so every drawn pixel turns green with the stroke's alpha.
        targetPaint.setColorFilter(new LightingColorFilter(0x00000000, COLOR));

        mPlayFlag = false;
    }

    public void start() {
        mPlayFlag = true;
        // Cancelling a queued message 1 keeps an earlier stop() from ending the new run.
        if (mHandler.hasMessages(1)) {
            mHandler.removeMessages(1);
        }
        mPhase = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPlayFlag) {
            if (yFlag) {
                float temp = mNoise + 5;
                // With density 2, MIN=20, MAX=60 and mid=40, a wave growing under halfFlag goes
                // 20, 25, …, 40 and then holds.
                float mid = (MIN + MAX) / 2;
                if (halfFlag) {
                    if (temp > mid)
                        temp = (int) (mid);
                } else {
                    if (temp > MAX)
                        temp = MAX;
                }
                mNoise = (int) temp;

            } else {
                float temp = mNoise - 5;
                float mid = (MIN + MAX) / 2;
                if (halfFlag) {
                    if (temp < mid)
                        temp = (int) (mid);
                } else {
                    if (temp < MIN)
                        temp = MIN;
                }
                mNoise = (int) temp;

            }
            // 64π is a multiple of 2π, so the wrap leaves the sine values unchanged while keeping
            // the phase bounded.
            mPhase = (float) ((mPhase + mSpeed) % (64 * Math.PI));

            // The cached bitmap keeps the last frame, so it must be wiped before the curves are
            // redrawn.
            _clear(mCachedCanvas);

            // Four faint 1 px curves of differing height and sign sit behind a 3 px opaque main
            // curve at full height.
            _drawLine(-2, 1, 0.2f, mCachedCanvas);
            _drawLine(-6, 1, 0.4f, mCachedCanvas);
            _drawLine(4, 1, 0.6f, mCachedCanvas);
            _drawLine(2, 1, 0.8f, mCachedCanvas);
            _drawLine(1, 3, 1, mCachedCanvas);

            canvas.drawBitmap(mCachedBitmap, 0, 0, targetPaint);
            // The loop goes on only while mPlayFlag is set; once message 1 clears it, onDraw
            // neither draws nor reschedules.
            postInvalidateDelayed(30);
        }
    }

    private void _clear(Canvas canvas) {
        canvas.drawPaint(mClearPaint);
    }


}
