/*
 * Builds a full-screen TextureView, hands it to a YYTexTurePlayer and forwards each of the view's
 * surface callbacks to that player. A "url" extra is passed to playUrl during onCreate, before any
 * surface exists, while a "vid" extra is passed to playId only from onSurfaceTextureAvailable.
 * Every player message is printed with its type name and the URL playing at that moment, and
 * onDestroy releases the player before the Activity's own teardown.
 */
package com.zalsaza.playersdk.example;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalsaza.playersdk.BasePlayer;
import com.zalsaza.playersdk.YYTexTurePlayer;
import com.zalsaza.playersdk.manager.PlayerManager;

/** Plays the intent's "url" extra, or its "vid" extra by id, and prints each player message. */
public class ExampleActivity extends Activity {
    private YYTexTurePlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextureView view = new TextureView(this);
        // The player is created before the surface listener is set, so every callback below has a
        // player to forward to.
        player = new YYTexTurePlayer(this, savedInstanceState, view);
        FrameLayout layout = new FrameLayout(this);
        layout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(layout);

        player.setOnMessageListener(new BasePlayer.OnMessageListener() {
            public void handleMsg(BasePlayer.MsgParams params) {
                // MSG_STRING is indexed by message type; a type at or past its end prints as
                // "message N", e.g. type 40 against a 30-entry table gives "message 40".
                String type = params.type < BasePlayer.MSG_STRING.length ? BasePlayer.MSG_STRING[params.type] : "message " + params.type;
                System.out.println(type + " " + params.param1 + " " + params.param2 + " " + player.getPlayingUrl());
            }
        });

        // A URL waits in the player for the surface; the answer to playId is dropped when no
        // surface is there yet, so the id is asked for once the surface is available.
        final String vid = getIntent().getStringExtra("vid");
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                player.onSurfaceTextureAvailable(surface, width, height);
                // Without a "vid" extra this callback only forwards the surface.
                if (vid != null)
                    player.playId(vid, "mp4", PlayerManager.QUALITY_HIGH, "");
            }

            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                player.onSurfaceTextureSizeChanged(surface, width, height);
            }

            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The player's answer is returned to the TextureView, which uses it to decide
                // whether it releases the SurfaceTexture itself.
                return player.onSurfaceTextureDestroyed(surface);
            }

            // Frame updates need no handling here.
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        // If both extras are set, both requests are made: the URL now, the id once the surface
        // arrives.
        String url = getIntent().getStringExtra("url");
        if (url != null)
            player.playUrl(url);
    }

    @Override
    protected void onDestroy() {
        player.releasePlayer();
        super.onDestroy();
    }
}
