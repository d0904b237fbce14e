package app.recorder2;

import android.content.Context;

/**
 * Records a Cocos2d-x game (CocosRecordSurfaceView): the frames its renderer draws go through the
 * off-screen targets into the recorder, which the game controls through getHelper(). One is
 * shared by the game's views.
 */
public class Cocos2dRecorder extends GlFrameRenderer {

    private static Cocos2dRecorder instance;

    Cocos2dRecordRenderer renderer;

    private Cocos2dRecorder(Context context, String appKey) {
        super(context, appKey, null);
    }

    /**
     * The game's recorder, made by the first call from the game's context and app key; later
     * calls (a view passes nulls) get the same one.
     */
    public static synchronized Cocos2dRecorder getInstance(Context context, String appKey) {
        // Context and app key count only on the first call; later arguments are ignored.
        if (instance == null) {
            instance = new Cocos2dRecorder(context, appKey);
        }
        return instance;
    }

    @Override
    protected void onDraw() {
        // renderer must be set through setRecorder before the first frame.
        renderer.drawFrame();
    }

}
