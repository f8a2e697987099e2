// Stand-in for BGAQRCode's QRCodeView: no camera can be had here, so the "camera" frame is the image file named by
// the system property "qrcode.frame"; a subclass decodes it. While spotting, the frame is read again every second
// until a code is found.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;

public abstract class QRCodeView extends FrameLayout {
    public static final String FRAME_PROPERTY = "qrcode.frame";

    public interface Delegate {
        void onScanQRCodeSuccess(String result);
        void onScanQRCodeOpenCameraError();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint();
    private Delegate delegate;
    private File frame;
    private boolean showRect;

    private final Runnable spot = new Runnable() {
        @Override
        public void run() {
            String result = frame == null ? null : decode(frame);
            if (result == null) {
                handler.postDelayed(this, 1000);
            } else if (delegate != null) {
                delegate.onScanQRCodeSuccess(result);
            }
        }
    };

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(4);
    }

    /** Returns the text of the code in the image, or null when it holds none. */
    protected abstract String decode(File frame);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        String path = System.getProperty(FRAME_PROPERTY);
        frame = path == null || !new File(path).isFile() ? null : new File(path);
        if (frame == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) delegate.onScanQRCodeOpenCameraError();
                }
            });
        }
    }

    public void startSpot() {
        handler.removeCallbacks(spot);
        if (frame != null) handler.post(spot);
    }

    /**
     * Draws a fixed green square at 60% of the shorter side (1080×1920 gives 648 px), instead of
     * the library's attribute-styled scan box.
     */
    public void showScanRect() {
        showRect = true;
        invalidate();
    }

    public void stopCamera() {
        handler.removeCallbacksAndMessages(null);
        frame = null;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showRect) return;
        float side = Math.min(getWidth(), getHeight()) * 0.6f, l = (getWidth() - side) / 2, t = (getHeight() - side) / 2;
        canvas.drawRect(l, t, l + side, t + side, paint);
    }
}
