/*
 * Cocos2d-x GL surface view that records what it draws. setupRenderer wraps this view in a
 * CocosRendererAdapter and installs the adapter as the Cocos2d-x renderer. It then attaches the
 * Cocos2dRecorder instance returned by getInstance(null, null).
 */
package app.recorder2;

import android.content.Context;
import android.util.AttributeSet;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class CocosRecordSurfaceView extends Cocos2dxGLSurfaceView {
    
    public CocosRecordSurfaceView(Context context) {
        super(context);
    }

    public CocosRecordSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public final void setupRenderer(Cocos2dxRenderer renderer) {
        final CocosRendererAdapter adapter = new CocosRendererAdapter(this);
        setCocos2dxRenderer(adapter);
        
        adapter.setRecorder(Cocos2dRecorder.getInstance(null, null));
    }
    
}
