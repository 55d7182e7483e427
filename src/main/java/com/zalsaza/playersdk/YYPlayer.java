/*
 * Presents a BasePlayer through a SurfaceView. The holder callbacks pass the surface's creation,
 * size changes and destruction on to BasePlayer's surface methods. The player registers itself as
 * BasePlayer's UpdateLayOut, so layout requests resize the view. The constructor that takes a view
 * accepts null; then no callback is registered and layout requests change nothing.
 */
package com.zalsaza.playersdk;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YYPlayer extends BasePlayer implements SurfaceHolder.Callback, BasePlayer.UpdateLayOut{
    @SuppressWarnings("unused")
    public static final String TAG = "YYPlayer";
    private SurfaceView m_SurfaceView= null;
    private SurfaceHolder holder = null;
    public YYPlayer(Context context, Bundle bundle) {
        super(context, bundle);
        // Registered before the view is set up; updateView only relays to invalidateSurfaceLayout,
        // which checks the view for null.
        setUpdateLayOut(this);
        m_SurfaceView = new SurfaceView(context);
        holder = m_SurfaceView.getHolder();
        holder.addCallback(this);
    }
    
    public YYPlayer(Context context, Bundle bundle, SurfaceView view){
        super(context, bundle);
        setUpdateLayOut(this);
        m_SurfaceView = view;
        if(view != null){
            holder = m_SurfaceView.getHolder();
            holder.addCallback(this);
        }
    }
    
    /**
     * 4.0以下重新切换一次SurfaceView的可见性
     */
    @Override
    public void resetSurfaceView(){
        super.resetSurfaceView();
        if( !isICSOrLater()) {
            m_SurfaceView.setVisibility(View.GONE);
            m_SurfaceView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getView() {
        return m_SurfaceView;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The screen stays on exactly while a surface exists; surfaceDestroyed turns it off again.
        holder.setKeepScreenOn(true);
        surfaceCreated(holder.getSurface());
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The holder's pixel format is not forwarded; BasePlayer always receives 0 here.
        surfaceChanged(holder.getSurface(), 0, width, height);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        holder.setKeepScreenOn(false);
        surfaceDestroyed(holder.getSurface());
    }
    
    @Override
    public void invalidateSurfaceLayout(int width,int height,int videwidth,int videoheight){
        if(m_SurfaceView == null){
            return;
        }
        // Only when isICSOrLater() is false is the surface buffer fixed to the video's pixel size;
        // otherwise only the view's layout size changes below.
        if( !isICSOrLater()) {
            holder.setFixedSize(videwidth, videoheight);
        }
       
        ViewGroup.LayoutParams lp = m_SurfaceView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        // Gravity is set only under a FrameLayout parent and when the size mode is not
        // SURFACE_BEST_FIT: horizontal pins the view to the top-start corner, anything else
        // centres it.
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
    
    @Override
    public void updateView(int width, int height,int videwidth,int videoheight){
        invalidateSurfaceLayout(width, height, videwidth, videoheight);
    }
}
