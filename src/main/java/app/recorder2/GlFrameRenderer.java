package app.recorder2;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;

import com.badlogic.gdx.ApplicationAdapter;
import com.mob.tools.utils.UIHandler;

import java.nio.ByteBuffer;

import app.graphics.gl.FramebufferTarget;
import app.graphics.gl.FramebufferTargetEs1;
import app.graphics.gl.GlCapabilities;
import app.graphics.gl.GraphicBufferCopier;
import app.graphics.gl.RenderTarget;
import app.recorder.ScreenRecorder;

/**
 * Extension of {@link com.badlogic.gdx.ApplicationAdapter} that
 * supports GL-based video recording.
 */
public abstract class GlFrameRenderer extends ApplicationAdapter {

    private VideoRecorder2 helper;
    private int[] viewport = new int[4];
    
    // Surface-sized render target
    private RenderTarget surfaceTarget;
    
    // Frame-sized render target
    private RenderTarget frameTarget;
   
    // Frame and surface sizes
    private int frameWidth;
    private int frameHeight;
    private int surfaceWidth;
    private int surfaceHeight;
    
    // Local snapshot
    private Handler.Callback frameCallback;
    private boolean captureRequested;
    
    /**
     * The recorder helper is created once here and keeps a reference to this renderer.
     */
    public GlFrameRenderer(Context context, String appKey, String appSecret) {
        helper = new VideoRecorder2(context, appKey, appSecret, this);
    }

    /**
     * Returns a frame recorder instance to control the
     * recording
     */
    public final VideoRecorder2 getHelper() {
        return helper;
    }
    
    /**
     * Draws the application's frame.
     */
    protected abstract void onDraw();
    
    /**
     * Hook for subclasses; the default does nothing.
     */
    protected void onViewportChanged(int state) {}
    
    /**
     * Requests that the next rendered frame is read back and handed to the callback.
     * 
     * @param callback
     */
    final void setFrameCallback(Handler.Callback callback) {
        // Only one callback is held, so a second request before the next frame replaces the first.
        this.frameCallback = callback;
        // The flag is cleared by the next captureFrame, so each request yields at most one
        // read-back.
        this.captureRequested = true;
    }

    /**
     * The surface size, from the host (libGDX calls it before the first frame and on each change).
     */
    @Override
    public void resize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    /**
     * libGDX calls it for each frame.
     */
    @Override
    public void render() {
        renderFrame();
    }

    /**
     * Renders a single frame, through the off-screen targets when supported.
     */
    public final void renderFrame() {
        // Without off-screen target support the frame is drawn directly and nothing is captured.
        if(GlCapabilities.detect(null)) {
            renderPass();
        } else {
            onDraw();           
        }           
    }
    
    private void renderPass() {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        
        // Take the surface size from the current viewport when not known yet
        if(surfaceWidth == 0 || surfaceHeight == 0) {
            int[] viewSize = new int[4];
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewSize, 0);
            surfaceWidth = viewSize[2];
            surfaceHeight = viewSize[3];
        }
        // A surface of another size (rotated or resized) takes new targets and viewport once no
        // recording holds the frame size
        if(surfaceTarget != null && helper.getState() == ScreenRecorder.STATE_IDLE
                && (surfaceTarget.getWidth() != surfaceWidth || surfaceTarget.getHeight() != surfaceHeight)) {
            frameTarget.release();
            frameTarget = null;
        }
        if(frameTarget == null) {
            // The frame size is derived from the surface size, so it must be computed after the
            // surface size is known.
            initRenderSize();
        }
        
        // Both branches follow the same sequence and differ only in the target type used, ES 1.1
        // or the default.
        if(GlCapabilities.isEsCm11()) {
        	
        	// Allocate the frame-sized buffer
        	if(frameTarget == null) {    		 
        		// Release the surface target so it is recreated
        		if(surfaceTarget != null) {
        			surfaceTarget.release();
        			surfaceTarget = null;
        		}
        		
        		frameTarget = new FramebufferTargetEs1();
        		frameTarget.allocate(frameWidth, frameHeight);
        	}
        	
            // Allocate the output frame buffer
            if(surfaceTarget == null) {
                surfaceTarget = new FramebufferTargetEs1();
                surfaceTarget.allocate(surfaceWidth, surfaceHeight);
                
                // Pull what is set right now
                GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
            }
            
            if(frameTarget != null && surfaceTarget != null) {
            	// Step 1: Bind input buffer
	            surfaceTarget.bind();
	                
            	// Step 2: Render the frame
            	onDraw();
            	
            	// Step 3: Unbind Fbo
            	surfaceTarget.activate(null);
            	
            	// Step 4: Bind texture
                surfaceTarget.activate(frameTarget);
                                
                // Step 5: Capture the frame
                captureFrame();
            } else {
            	onDraw();
            }
        } else {
        	
        	// Allocate the frame-sized buffer
        	if(frameTarget == null) {    		 
        		// Release the surface target so it is recreated
        		if(surfaceTarget != null) {
        			surfaceTarget.release();
        			surfaceTarget = null;
        		}
        		
        		frameTarget = new FramebufferTarget();
        		frameTarget.allocate(frameWidth, frameHeight);
        	}
        	
            // Allocate the output frame buffer
            if(surfaceTarget == null) {
                surfaceTarget = new FramebufferTarget();
                surfaceTarget.allocate(surfaceWidth, surfaceHeight);
                
                // Pull what is set right now
                GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
            }
            
            if(frameTarget != null && surfaceTarget != null) {
            	
	            // In fallback read mode while recording (state 2), pixels of the frame target are
	            // read before this frame is drawn, so the data comes from the previous pass.
	            if(GlCapabilities.usesFallbackRead() && helper.getState() == ScreenRecorder.STATE_RECORDING) {
	            	((FramebufferTarget) frameTarget).readPixels();
	            }
	            
            	// Step 1: Bind input buffer
	            surfaceTarget.bind();
	                
            	// Step 2: Render the frame
            	onDraw();
            	
            	// Step 3: Unbind Fbo
            	surfaceTarget.activate(null);
            	
            	// Step 4: Bind texture
            	surfaceTarget.activate(frameTarget);
                                
                // Step 5: Capture the frame
                captureFrame();
            } else {
            	onDraw();
            }
        }
        
        //Reset viewport
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);

    }
    
    /**
     * Computes the recorded frame size from the surface size and passes it to the helper as sample
     * parameters.
     */
    private void initRenderSize() {
        int[] dim = helper.fitSize(surfaceWidth, surfaceHeight);
        frameWidth = dim[0];
        frameHeight = dim[1];
        
        helper.setSampleParams(frameWidth, frameHeight);
    }
    
    /**
     * A pending snapshot request takes priority over recording for this frame; that frame is not
     * written into a recording buffer.
     */
    private void captureFrame() {
    	if(captureRequested) {
    		captureRequested = false;
    		
            // Four bytes per RGBA pixel; for example, 1280 by 720 needs 3,686,400 bytes.
            ByteBuffer buffer = ByteBuffer.allocateDirect(surfaceWidth*surfaceHeight*4);
            
            // Copy pixels out of the current framebuffer
            GLES20.glReadPixels(0, 0, surfaceWidth, surfaceHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            
            // Dispatch back to sender
            Message msg = new Message();
            msg.arg1 = surfaceWidth;
            msg.arg2 = surfaceHeight;
            msg.obj = buffer;
            
            // The callback runs on the UI thread, as it shows toasts and starts pages.
            UIHandler.sendMessage(msg, frameCallback);
    	} else if(!helper.isAvailable() || helper.getState() != ScreenRecorder.STATE_RECORDING) {
    		return;
    	} else {
    		ByteBuffer buffer = helper.getBuffer();
    		// A null buffer skips this frame for recording.
    		if(buffer != null) {

                if (GlCapabilities.usesFallbackRead()) {
                    FramebufferTarget target = (FramebufferTarget) frameTarget;
                    
                    GraphicBufferCopier.readTextureInto(target.getWidth(), target.getHeight(), target.getPixelBuffer(), buffer);
                } else {
                	// Sync before the copy when needed
                	if(GlCapabilities.needsTexCopy()) {
                        // glFinish makes sure rendering has completed before the texture is
                        // copied.
                        GLES20.glFinish();
                    }
                	
                    GraphicBufferCopier.copyWindow(frameTarget.getWidth(),
                    								frameTarget.getHeight(),
                    								frameTarget.getTexture(),
                    								GlCapabilities.isPowerVr(),
                    								buffer);
                }
                
                // The buffer is handed back whether it came from the fallback read or the texture
                // copy.
                helper.writeFrame(buffer);
            }
    	}
    }
}
