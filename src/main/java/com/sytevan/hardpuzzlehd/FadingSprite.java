/*
 * Draws a full-screen black overlay whose opacity follows a Tween. It fades in when created and
 * fades out on request, and the base actor's own fadeOut runs only after the fade-out ends. Two
 * listeners split the lifecycle: one hears the fade-in finish, and the other is told when the
 * fade-out starts.
 */
package com.sytevan.hardpuzzlehd;

import android.graphics.PointF;

import javax.microedition.khronos.opengles.GL10;

class FadingSprite extends Actor {
    /**
     * Linear tween starting at 0 and driven by the game view's frame clock.
     */
    Tween fade = new Tween(GameView.frameClock, 0, 0);
    ResultListener fadeListener;
    
    public FadingSprite(GameView gameView, ResultListener prevListener, ResultListener fadeListener, int targetOpacity) {
        super(gameView, false);
    
        this.fadeListener = fadeListener;
    
        fade.animateTo(targetOpacity, 1000);
        // The first fade reports to prevListener. fadeOut later replaces the listener.
        fade.setListener(prevListener);
    }
    
    protected void onFadeComplete() {
        super.fadeOut();
    }
    
    public void fadeTo(int targetOpacity) {
        fade.animateTo(targetOpacity, 1000);
    }
    
    @Override
    public void draw(GL10 gl, PointF size) {
        int w = (int)size.x, h = (int)size.y;
        
        QuadMesh m = new QuadMesh(0, 0, w, h, 0,0,1,1);
        
        // Texturing is turned off for the flat colored quad and blending is turned on; both are
        // restored afterwards so later textured draws are not affected.
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);	
        
        // Opacity runs from 0 to 256 in tween units, so a value of 128 gives alpha 0.5.
        m.drawColored(gl, 0,0,0, fade.getValue()/256);
        
        gl.glDisable(GL10.GL_BLEND);	
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }
    
    @Override
    public void fadeOut() {
        // fadeListener is told first. The base fadeOut runs only after the fade to 0 completes.
        if (fadeListener != null) {
            fadeListener.onResult(fade);	
        }
        fade.animateTo(0, 1000);
        fade.setListener(new ResultListener() {
            public void onResult(Tween owner) { onFadeComplete(); }
        });
    }
}
