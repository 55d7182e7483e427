/*
 * Presents a BasePlayer through a TextureView. The texture listener wraps the SurfaceTexture in a
 * Surface, kept in mSurface, and reports its creation, size changes and destruction to BasePlayer.
 * The constructors taking useGLES switch scaling on, which sends layout requests to setViewScale
 * instead of resizing the view. A null view skips listener registration, so no surface callbacks
 * arrive and layout requests have no view to resize.
 */
package com.zalsaza.playersdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalsaza.playersdk.log.YYPlayerLog;

public class YYTexTurePlayer extends BasePlayer implements TextureView.SurfaceTextureListener, BasePlayer.UpdateLayOut{
    public final static String TAG = "YYTexTurePlayer";
	private TextureView m_SurfaceView = null;
	/**
	 * Created in onSurfaceTextureAvailable and reused by the size-change and destroy callbacks, so
	 * BasePlayer sees one Surface object per texture.
	 */
	private Surface mSurface = null;
	
    public YYTexTurePlayer(Context context, Bundle bundle, boolean useGLES) {
        // Delegating first sets up the view and listener before scaling is chosen.
        this(context,bundle);
        setScaleEnable(useGLES);
    }
    
    public YYTexTurePlayer(Context context, Bundle bundle, TextureView view, boolean useGLES){
        this(context, bundle, view);
        setScaleEnable(useGLES);
    }
    
    public YYTexTurePlayer(Context context, Bundle bundle) {
        super(context, bundle);
        setUpdateLayOut(this);
        m_SurfaceView = new TextureView(context);
        m_SurfaceView.setSurfaceTextureListener(this);
    }
    
    public YYTexTurePlayer(Context context, Bundle bundle, TextureView view){
        super(context, bundle);
        setUpdateLayOut(this);
        m_SurfaceView = view;
        if(view != null){
        	m_SurfaceView.setSurfaceTextureListener(this);
        }
    }

    @Override
    public View getView() {
        return m_SurfaceView;
    }
    
    @Override
    public void invalidateSurfaceLayout(int width,int height,int videwidth,int videoheight){
        if(m_SurfaceView != null){
        	YYPlayerLog.debug(this,"invalid surface. width="+width+" height="+height);
        	ViewGroup.LayoutParams lp = m_SurfaceView.getLayoutParams();
            lp.width = width;
            lp.height = height;
            
            if(lp instanceof FrameLayout.LayoutParams && mCurrentSize != SURFACE_BEST_FIT){
                if(m_horizontal){
                    ((FrameLayout.LayoutParams)lp).gravity = Gravity.START | Gravity.TOP;
                }else{
                    ((FrameLayout.LayoutParams)lp).gravity = Gravity.CENTER;
                }
            }
            m_SurfaceView.setLayoutParams(lp);
            m_SurfaceView.invalidate();
        }
    }
    
    @Override
    public void updateView(int width, int height,int videowidth,int videoheight){
        if(getScaleEnable()){
        	// The first argument is passed as 0.0F, and the view's layout params are left
        	// unchanged on this path.
        	setViewScale(0.0F, width,height,videowidth, videoheight);
        }else{
        	invalidateSurfaceLayout(width, height, videowidth, videoheight);
        }
    }
    
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    	mSurface = new Surface(surface);
        // Created is reported before changed, so BasePlayer holds the surface before it learns the
        // initial size; format is always passed as 0.
        this.surfaceCreated(mSurface);
        surfaceChanged(mSurface,0, width, height);
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture texture,int width,int height) {
        surfaceChanged(mSurface, 0, width, height);
    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    	surfaceDestroyed(mSurface);
        mSurface.release();
        // Returning true tells TextureView it may release the SurfaceTexture itself, after the
        // Surface wrapping it has been released above.
        return true;
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
