package project.android.imageprocessing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Stand-in for the GL image-processing library's GL texture view. It has no GL thread: a render
 * and a queued event are posted to the main looper and run later, a render with the view's
 * laid-out size as the surface size; the first render follows setPipeline. The real GL library
 * is not rebuilt.
 */
public class FastImageGLTextureView extends TextureView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FastImageProcessingPipeline pipeline;

    public FastImageGLTextureView(Context context) {
        super(context);
    }

    public FastImageGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPipeline(FastImageProcessingPipeline pipeline) {
        this.pipeline = pipeline;
        // Like a GL view, it draws the first frame once its surface is there.
        requestRender();
    }

    public void requestRender() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pipeline != null && getWidth() > 0 && getHeight() > 0) {
                    pipeline.onSurfaceChanged(getWidth(), getHeight());
                    pipeline.onDrawFrame();
                }
            }
        });
    }

    public void queueEvent(Runnable event) {
        handler.post(event);
    }
}
