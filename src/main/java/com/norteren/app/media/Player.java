/*
 * Builds an Android MediaPlayer from Action fields that the script supplies, evaluates them in the
 * caller's Scope, and returns the player unstarted as the scope result. execute can first tie the
 * player to the activity lifecycle and set looping. It then registers every MediaPlayer callback,
 * and each callback runs its matching Action in a new Scope that holds the player and the
 * callback's numbers. Next the display is attached through setDisplay and the SurfaceHolder
 * helpers. Only after that does setSource resolve the source and prepareAsync get optionally
 * requested, while actual playback waits for the prepared callback and the 'start' field.
 */
package com.norteren.app.media;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.norteren.ab.ActivityEventListener;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

public class Player extends AppObject implements Action {
    /**
     * Must evaluate to a String (http or https URL, content URI, absolute path or asset name) or a
     * File; setSource sorts it by type and prefix.
     */
    private Action source;
    /**
     * May evaluate to a view id name, a positive int id, a SurfaceView, a SurfaceHolder or a
     * Surface.
     */
    private Action display;
    /**
     * Evaluated only when source is set; true requests prepareAsync.
     */
    private Action prepare;
    /**
     * Evaluated inside the prepared callback rather than in execute, so it only takes effect once
     * the player reports prepared.
     */
    private Action start;
    private Action onComplete;
    private Action onBufferingUpdate;
    private Action onSeekComplete;
    private Action onPrepared;
    private Action looping;
    /**
     * The action's scope result decides whether an error counts as handled.
     */
    private Action onError;
    /**
     * Evaluated only when an activity exists; true pauses and resumes the player with the activity
     * and releases it on destroy.
     */
    private Action syncWithActivity;
    private Action onVideoSizeChanged;

    @Override
    public Object execute (Scope scope) {
        if (debug ()) debug ("execution started");        
        // A new player is created on each execution, and every listener below closes over this
        // instance.
        MediaPlayer mp = new MediaPlayer ();
        
        // Without an activity there are no lifecycle events to follow, so the flag is not
        // evaluated at all.
        if (easy.activity != null && syncWithActivity != null) {
            Boolean theSync = evalToBoolean (syncWithActivity, null, scope);
            if (theSync == null) throw new AppError ("The field 'syncWithActivity' evaluated to a non-boolean value");
            if (theSync) {
                if (debug ()) debug ("Sync with activity");
                listenToActivityEvents(mp);
            }
        }        
        
        // When looping is absent, MediaPlayer's non-looping default stays.
        if (looping != null) {
            Boolean theLooping = evalToBoolean (looping, null, scope);
            if (theLooping == null) throw new AppError ("The field 'looping' evaluated to a non-boolean value");
            mp.setLooping(theLooping);
            if (debug ()) debug ("Set looping=" + theLooping);
        } 
        
        // All listeners are registered before the source is set and prepareAsync is called, so no
        // early callback can be missed.
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                if (debug ()) debug ("onBufferingUpdate, percent = " + percent);
                if (onBufferingUpdate != null) {
                    // A new scope per callback carries the player and percent to the
                    // onBufferingUpdate action.
                    Scope s = makeNewScope();
                    s.put("player", mediaPlayer);
                    s.put("percent", percent);
                    executeBoxed("onBufferingUpdate", onBufferingUpdate, s);            
                }
            }
        });
        
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (debug ()) debug ("onComplete");
                if (onComplete != null) {
                    Scope s = makeNewScope();
                    s.put("player", mediaPlayer);
                    executeBoxed("onComplete", onComplete, s);            
                }
            }
        });

        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                if (debug ()) debug ("onError what=" + what + ", extra=" + extra);
                if (onError != null) {
                    Scope s = makeNewScope();
                    s.put("player", mediaPlayer);
                    s.put("what", what);
                    s.put("extra", extra);
                    executeBoxed("onError", onError, s);            
                    // Only a Boolean TRUE left as the action's result marks the error handled.
                    // Null or any other value returns false, and MediaPlayer then goes on to call
                    // the completion listener.
                    Object result = s.result();
                    return Boolean.TRUE.equals(result);
                } else {
                    return false;
                }
            }
        });

        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (debug ()) debug ("onPrepared");
                if (onPrepared != null) {
                    Scope s = makeNewScope();
                    s.put("player", mediaPlayer);
                    executeBoxed("onPrepared", onPrepared, s);            
                }
                // start is evaluated against the execute scope captured here, at prepare time and
                // after the onPrepared action has run.
                if (start != null) {
                    Boolean theStart = evalToBoolean (start, null, scope);
                    if (theStart == null) throw new AppError ("The field 'start' evaluated to a non-boolean value");
                    if (theStart) {
                        if (debug ()) debug ("Starting");
                        mp.start();
                    }
                }
            }
        });

        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                if (debug ()) debug ("onSeekComplete");
                if (onSeekComplete != null) {
                    Scope s = makeNewScope();
                    s.put("player", mediaPlayer);
                    executeBoxed("onSeekComplete", onSeekComplete, s);            
                }
            }
        });

        // Attached before the source is set. The returned View, or null for a holder, a surface or
        // no display, is what the size listener below resizes.
        final Object displayView = setDisplay (mp, scope);        
        
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener () {
            @Override
            public void onVideoSizeChanged (MediaPlayer mediaPlayer, int width, int height) {
                if (debug ()) debug ("onVideoSizeChanged width=" + width + ", height=" + height);
                // Only View displays are resized; a bare SurfaceHolder or Surface has no layout to
                // change.
                if (displayView instanceof View) {
                    View view = (View) displayView;
                    View parent = (View) view.getParent();
                    int w = parent.getWidth();
                    int h = parent.getHeight();
                    if (debug ()) debug ("parent size: w=" + w + ", h=" + h);
                    // fit the video into the parent, keeping its aspect ratio
                    double wRatio = ((double) w) / width;
                    double hRatio = ((double) h) / height;
                    // The axis with the smaller ratio limits the fit. Example: parent 1080x1920
                    // and video 1920x1080 give wRatio 0.5625 and hRatio about 1.78, so h becomes
                    // 1080*0.5625 = 607 and the view is 1080x607.
                    if (wRatio <= hRatio) {
                        h = (int) (height * wRatio);
                    } else {
                        w = (int) (width * hRatio);
                    }
                    // The existing layout params are edited and then reassigned, because
                    // setLayoutParams requests a new layout.
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    lp.width = w;
                    lp.height = h;
                    view.setLayoutParams(lp);
                    if (debug ()) debug ("View resized to width=" + w + ", height=" + h);
                }
                // The script action runs after the resize, so it sees the view already fitted.
                if (onVideoSizeChanged != null) {
                    Scope s = makeNewScope();
                    s.put("player", mediaPlayer);
                    s.put("width", width);
                    s.put("height", height);
                    executeBoxed("onVideoSizeChanged", onVideoSizeChanged, s);            
                }
            }
        });
        
        if (source != null) {
            Object theSource = executeBoxed("source", source, scope);
            if (debug ()) debug ("source evaluated to: " + typeOf (theSource));
            // Rejecting null here leaves setSource to deal only with types.
            if (theSource == null) throw new AppError ("source evaluated to null");
            setSource(theSource, mp, scope);
            if (debug ()) debug ("Source set: " + theSource);
            // prepare is only considered with a source, since preparing a player with no data
            // source is an invalid state for MediaPlayer.
            if (prepare != null) {
                Boolean thePrepare = evalToBoolean (prepare, null, scope);
                if (thePrepare == null) throw new AppError ("The field 'prepare' evaluated to a non-boolean value");
                if (thePrepare) {
                    if (debug ()) debug ("Preparing");
                    mp.prepareAsync();
                }
            }
        }
        
        /* We don't call mp.start() here. At this point mp could be prepared-asynchronously. We 
        * rely on callbacks to prepare and start the Player. This is all asynchronous but
        * we return synchronously with MediaPlayer created but not started.
        */
        
        scope.putResult(mp);
        if (debug ()) debug ("execution ended");
        // The player comes back as the scope result so callers can seek, pause or release it
        // later.
        return scope.result();
    }

    private void listenToActivityEvents (MediaPlayer mp) {
        if (easy.activity != null) {
            easy.activity.addActivityEventListener(new ActivityEventListener () {
                // Set only when this listener paused a playing player, so resume does not restart
                // a player that was already paused or stopped.
                boolean paused;
                @Override
                public void onActivityPause(Activity activity) {
                    try {
                        // Only a playing player is paused; isPlaying on a released player throws
                        // IllegalStateException, which is caught below.
                        if (mp.isPlaying()) {
                            mp.pause();
                            paused = true;
                        }
                    } catch (IllegalStateException ex) {
                        // The script has released the player; there is nothing more to follow.
                        easy.activity.removeActivityEventListener(this);
                    }
                }

                @Override
                public void onActivityResume(Activity activity) {
                    if (paused) {
                        mp.start();
                        paused = false;
                    }
                }

                @Override
                public void onConfigurationChanged(Activity activity, Configuration conf) {
                }

                @Override
                public void onNewIntent(Activity activity, Intent intent) {
                }

                @Override
                public void onActivityDestroy(Activity activity) {
                    // After release, any further call on mp throws IllegalStateException.
                    mp.release();
                }

                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                }
            });
        }
    }
    
    private void setSource (Object theSource, MediaPlayer mp, Scope scope) {
        if (theSource instanceof String) {
            String sSource = (String) theSource;

            if (sSource.startsWith ("http:") || sSource.startsWith ("https:")) {
                try {
                    mp.setDataSource(sSource);
                } catch (IOException ex) {
                    throw new AppError(ex);
                }
            } else {
                // A content URI is resolved through the application context's content resolver.
                if (sSource.startsWith("content:")) {
                    try {
                        mp.setDataSource(easy.appContext, Uri.parse(sSource));
                    } catch (IOException ex) {
                        throw new AppError(ex);
                    }
                } else if (sSource.startsWith("/")) {
                    try {
                        mp.setDataSource(sSource);
                    } catch (IOException ex) {
                        throw new AppError(ex);
                    }
                } else {
                    // Any other string is an asset name, resolved through easy.assets.
                    try {
                        if (debug ()) debug ("Obtaining asset file descriptor");
                        AssetFileDescriptor afd = easy.assets.getAssetFileDescriptor(easy.appContext, sSource);
                        if (afd != null) {
                            if (debug ()) debug ("Asset file descriptor obtained: " + afd);
                            mp.setDataSource(afd);
                            // The asset descriptor may be closed as soon as setDataSource returns,
                            // since MediaPlayer holds its own duplicate.
                            afd.close();
                        } else {
                            if (debug ()) debug ("Asset file descriptor cannot be obtained, try to obtain a file descriptor for the asset.");
                            // Used when the asset cannot be opened as an AssetFileDescriptor.
                            FileDescriptor fd = easy.assets.getFileDescriptor(easy.appContext, sSource);
                            if (fd != null) {
                                mp.setDataSource(fd);
                            } else {
                                // When neither kind of descriptor can be obtained, the source
                                // cannot be set at all.
                                throw new AppError ("Cannot obtain either AssetFileDescriptor or FileDescriptor for asset: " + sSource);
                            }
                        }
                    } catch (IOException ex) {
                        throw new AppError(ex);
                    }
                }
            }
        } else {
            if (theSource instanceof File) {
                try {
                    // A File is handed over as its path string.
                    mp.setDataSource(theSource.toString());
                } catch (IOException ex) {
                    throw new AppError (ex);
                }
            } else {
                // Any other type is rejected, for example a Uri object rather than a string.
                throw new AppError("Wrong type of 'source': " + typeOf(theSource));
            }
        }
    }

    /**
    * Returns non-null object if the player's display is an Android View;
    * return null otherwise
    */
    private Object setDisplay(MediaPlayer mp, Scope scope) {
        if (display != null) {
            Object theDisplay = executeBoxed("display", display, scope);
            if (theDisplay instanceof String) {
                // A String names a view id resource, and a 0 from getIntRef means the name did not
                // resolve.
                int viewId = easy.getIntRef ((String) theDisplay, "id");
                if (viewId == 0) throw new AppError("Invalid View reference: " + theDisplay);
                return setDisplayWithViewId (mp, viewId);
            } else if (theDisplay instanceof Integer) {
                int viewId = (Integer) theDisplay;
                // Only positive ids are accepted, so 0 and negative values fail here.
                if (viewId > 0) {
                    return setDisplayWithViewId (mp, viewId);
                } else {
                    throw new AppError("Invalid view id: " + theDisplay);
                }
            } else if (theDisplay instanceof View) {
                    return setDisplayWithView (mp, (View) theDisplay);                    
            } else if (theDisplay instanceof SurfaceHolder) {
                // Holders and surfaces leave the method returning null, so no automatic resizing
                // happens for them.
                setDisplayWithSurfaceHolder (mp, (SurfaceHolder) theDisplay); 
            } else if (theDisplay instanceof Surface) {
                // A Surface is set directly, without waiting for any creation callback.
                mp.setSurface((Surface) theDisplay);
            } else {
                throw new AppError("The 'display' field evaluated to a wrong type: " + typeOf(theDisplay));
            }
        }
        return null;
    }
    
    private Object setDisplayWithViewId (MediaPlayer mp, int viewId) {
        // The view is looked up in the current activity, so easy.activity must be set for id-based
        // displays.
        View view = easy.activity.findViewById(viewId);
        if (view != null) {
            return setDisplayWithView (mp, view);
        } else {
            throw new AppError ("View not found: " + viewId);
        }
    }

    private Object setDisplayWithView (MediaPlayer mp, View view) {
        // Only a SurfaceView can show the video; its holder is attached and the view returned for
        // resizing.
        if (view instanceof SurfaceView) {
            SurfaceView sv = (SurfaceView) view;
            setDisplayWithSurfaceHolder (mp, sv.getHolder ());
            return view;
        } else {
            throw new AppError ("Wrong type of view: " + typeOf(view));
        }
    }
    
    private void setDisplayWithSurfaceHolder(final MediaPlayer mp, SurfaceHolder sh) {
        if (debug ()) debug("adding callback to surface holder");
        sh.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                if (debug ()) debug ("surface created");
                // The player is bound as soon as the holder reports a new surface.
                mp.setDisplay(surfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                if (debug ()) debug ("surface changed");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                if (debug ()) debug ("surface destroyed");
                // With the callback removed, a surface created again later, such as after the view
                // is shown again, is not reattached to this player.
                surfaceHolder.removeCallback(this);
            }
        });
        // A surface that already exists gets no surfaceCreated call, so it is attached now.
        if (sh.getSurface() != null && sh.getSurface().isValid()) mp.setDisplay(sh);
    }
}
