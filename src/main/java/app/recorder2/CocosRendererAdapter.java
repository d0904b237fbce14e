/*
 * Recording renderer bound to a CocosRecordSurfaceView; posted work runs on that view's GL thread
 * through queueEvent.
 */
package app.recorder2;

class CocosRendererAdapter extends Cocos2dRecordRenderer {

    final CocosRecordSurfaceView surfaceView;
    
    CocosRendererAdapter(CocosRecordSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }
    
    @Override
    public void setPostRunnable(Runnable r) {
        this.surfaceView.queueEvent(r);
    }
    
}
