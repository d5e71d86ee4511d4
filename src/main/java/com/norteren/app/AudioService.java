/*
 * Plays one audio source at a time in a foreground service driven by intent commands. play builds
 * a MediaPlayer from an absolute path, a URI or an asset and prepares it asynchronously;
 * onPrepared then starts it. Player, prepared flag, foreground flag and notification state are
 * shared by the methods and reset through playerCleanup, and listener callbacks ignore any player
 * that is no longer current. The notification is rebuilt on state changes and, while playing, on a
 * timer. Script actions run for preparation, errors, completion and state changes.
 */
package com.norteren.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.norteren.ab.easy.Scope;
import com.norteren.ab.easy.State;

import java.io.FileDescriptor;
import java.io.IOException;

public class AudioService extends Service implements
    MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener
{
    private MediaPlayer player;
    /**
     * Set only while an asset descriptor is open; playerCleanup closes and clears it.
     */
    private AssetFileDescriptor assetFd;
    private FileDescriptor fileFd;
    private StringValue notificationChannel;
    private Action notificationId;
    private Action notificationUpdateRate;
    private Notification notification;

    public static final String COMMAND = "command";
    public static final String COMMAND_PLAY = "play";
    public static final String COMMAND_PAUSE = "pause";
    public static final String COMMAND_UNPAUSE = "unpause";
    public static final String COMMAND_TOGGLE = "toggle";
    public static final String COMMAND_STOP = "stop";
    private Action onCompletion;

    private Action onError;
    public static final String SOURCE = "source";
    private Action onPrepared;

    /**
     * True between startForeground and stopForeground. While it is set, pause, unpause and toggle
     * ask the system for a sticky restart.
     */
    private boolean isForeground;
    private boolean isPrepared;
    /**
     * Guards startAutoUpdate so that at most one timer loop runs at a time.
     */
    private boolean autoUpdating;
    private Action onStateChange;
    private State notifState;
    /**
     * The notification id from startForeground, kept so that stopForeground cancels that same
     * notification.
     */
    private int theId;

    /**
     * Listeners are cleared and the field is nulled before release, so a late callback from the
     * old player fails the mp != player checks. onStateChange then already sees no player and
     * isPrepared false.
     */
    private void playerCleanup()
    {
        if (player != null)
        {
            player.setOnCompletionListener(null);
            player.setOnErrorListener(null);
            MediaPlayer mp = player;
            player = null;
            isPrepared = false;
            mp.release();
            onStateChange();
        }
        if (assetFd != null)
        {
            try
            {
                assetFd.close();
            } catch (IOException ignored)
            {
            }
            assetFd = null;
        }
    }

    public int onStartCommand(android.content.Intent intent, int flags,
            int startId)
    {
        super.onStartCommand(intent, flags, startId);
        // A null intent, as when the system restarts a sticky service, carries no command, so the
        // service asks not to be restarted again.
        if (intent == null)
            return android.app.Service.START_NOT_STICKY;
        // A missing or unknown command falls through to NOT_STICKY without touching the player.
        String cmd = intent.getStringExtra(COMMAND);
        if (COMMAND_PLAY.equals(cmd))
            return cmdPlay(intent);
        else if (COMMAND_PAUSE.equals(cmd))
            return cmdPause(intent);
        else if (COMMAND_UNPAUSE.equals(cmd))
            return cmdUnPause(intent);
        else if (COMMAND_TOGGLE.equals(cmd))
            return cmdToggle(intent);
        else if (COMMAND_STOP.equals(cmd))
            return cmdStop(intent);
        else
            return android.app.Service.START_NOT_STICKY;
    }

    /**
     * Goes foreground before playing so that makeNotification has notification state, and returns
     * STICKY so the system restarts the service.
     */
    private int cmdPlay(android.content.Intent intent)
    {
        startForeground();
        String source = intent.getStringExtra(SOURCE);
        play(source);
        updateNotification();
        return android.app.Service.START_STICKY;
    }

    /**
     * Pause, unpause and toggle keep the service sticky only while it is in the foreground.
     */
    private int cmdPause(android.content.Intent intent)
    {
        pausePlayer();
        return isForeground ? android.app.Service.START_STICKY : android.app.Service.START_NOT_STICKY;
    }

    private int cmdUnPause(android.content.Intent intent)
    {
        startPlayer();
        return isForeground ? android.app.Service.START_STICKY : android.app.Service.START_NOT_STICKY;
    }

    private int cmdToggle(android.content.Intent intent)
    {
        togglePlayer();
        return isForeground ? android.app.Service.START_STICKY : android.app.Service.START_NOT_STICKY;
    }

    private int cmdStop(android.content.Intent intent)
    {
        stopForeground();
        return android.app.Service.START_NOT_STICKY;
    }

    /**
     * Starts service in foreground.
     */
    public void startForeground()
    {
        // Repeated calls do nothing, so the notification state and id stay as set by the first
        // call.
        if (isForeground)
            return;
        // Releases any earlier player before fresh notification state is created.
        playerCleanup();

        notifState = new State();
        Scope scope = makeNewScope();
        // Evaluates notificationId with 1 passed as the default and keeps the result in theId.
        theId = evalToInteger(notificationId, 1, scope);
        easy.service.startForeground(theId,
                makeNotification(scope));
        isForeground = true;
    }

    /**
     * Stops service, if it is foreground.
     */
    public void stopForeground()
    {
        if (!isForeground)
            return;
        // Leaves the foreground, cancels the notification by the stored id, drops the notification
        // state and only then releases the player.
        easy.service.stopForeground(true);

        NotificationManager nm = (NotificationManager) easy.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(theId);
        if (notifState != null)
        {
            notifState.cleanUp();
            notifState = null;
        }

        playerCleanup();
        isForeground = false;
    }

    /**
     * Updates the notification, then keeps updating it periodically while playing.
     */
    public void startAutoUpdate()
    {
        if (autoUpdating)
            return;
        autoUpdating = true;
        updateNotification();
        Scope scope = makeNewScope();
        // Without an update rate, only the single update above runs.
        Integer updateRate = evalToInteger(notificationUpdateRate, null, scope);
        if (updateRate != null)
        {
            // Periods below 100 ms are raised to 100, so 40 becomes 100 while 500 stays 500.
            final int finalRate = Math.max(updateRate, 100);
            easy.executeOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The loop ends itself once the player is gone or paused, and clears the flag
                    // so the next start can begin a new loop.
                    if (player == null || !player.isPlaying())
                    {
                        autoUpdating = false;
                    } else
                    {
                        updateNotification();
                        easy.executeOnMainThread(this, finalRate);
                    }
                }
            }, finalRate);
        }
    }

    private void onStateChange()
    {
        if (onStateChange != null)
            executeBoxed("onStateChange", onStateChange, makeNewScope());
    }

    /**
     * Starts playing, if a player exists and is not playing.
     */
    public void startPlayer()
    {
        // Starting also begins auto-update and reports the state change; calling while already
        // playing does nothing.
        if (player != null && !player.isPlaying())
        {
            player.start();
            startAutoUpdate();
            onStateChange();
        }
    }

    /**
     * Pauses playing. Works only if player is playing.
     */
    public void pausePlayer()
    {
        if (player != null && player.isPlaying())
        {
            player.pause();
            updateNotification();
            onStateChange();
        }
    }

    /**
     * Prepares player for the source, closes previous player
     * 
     * @param src
     *            audio source file, it can be an asset path, a file path or an
     *            http Url.
     */
    public void play(String src)
    {
        playerCleanup();

        player = new MediaPlayer();
        if (src == null)
            throw new AppError("The source is null");
        try
        {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // A leading slash marks an absolute file path.
            if (src.startsWith("/"))
            {
                // play absolute path of file
                player.setDataSource(src);
            }
            else
            {
                int colonIdx = src.indexOf(':');
                if ((colonIdx >= 4) && (colonIdx < 10))
                {
                    // play data source
                    player.setDataSource(easy.appContext, Uri.parse(src));
                }
                else
                {
                    // play asset file
                    assetFd = easy.assets.getAssetFileDescriptor(easy.context, src);
                    // When the asset yields no descriptor, a plain file descriptor from
                    // easy.assets is used instead.
                    if (assetFd != null)
                    {
                        player.setDataSource(assetFd);
                        assetFd.close();
                    }
                    else
                    {
                        fileFd = easy.assets.getFileDescriptor(easy.context, src);
                        player.setDataSource(fileFd);
                    }
                }
            }
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
            // Preparation is asynchronous, so playback starts in onPrepared, not here.
            player.prepareAsync();
            updateNotification();
        } catch (java.io.IOException ex)
        {
            // IO failures are logged, and the unprepared player is released.
            Log.e("AudioService", "error", ex);
            easy.log("Cannot open source: " + src, "AudioService", 0);
            playerCleanup();
        }
    }

    /**
     * Starts player if it is paused, pauses if playing
     */
    public void togglePlayer()
    {
        if (player != null)
        {
            if (player.isPlaying())
                pausePlayer();
            else
                startPlayer();
        }
    }

    /**
     * @return true if player is playing
     */
    public boolean isPlaying()
    {
        return player != null && player.isPlaying();
    }

    /**
     * @return true if player is prepared
     */
    public boolean isPrepared()
    {
        return player != null && isPrepared;
    }

    /**
     * @return progress of player in percents (0..100), or 0 if not prepared
     */
    public int getProgress()
    {
        // Returns a rounded percentage; position 30000 ms of 120000 ms gives 25. A zero duration
        // returns 0 instead of dividing by zero.
        if (player != null && isPrepared)
        {
            int duration = player.getDuration();
            int pos = player.getCurrentPosition();
            if (duration == 0)
                return 0;
            return (int) Math.round((100.0 * pos) / duration);
        }
        else
        {
            return 0;
        }
    }

    /**
     * @return position in ms from playback start.
     */
    public int getPosition()
    {
        if (player != null && isPrepared)
        {
            return player.getCurrentPosition();
        }
        else
        {
            return 0;
        }
    }

    /**
     * @return player duration in ms, or 0 if no player or player is not
     *         prepared.
     */
    public int getDuration()
    {
        if (player != null && isPrepared)
            return player.getDuration();
        else
            return 0;
    }

    /**
     * Updates the notification.
     */
    public void updateNotification()
    {
        // Rebuilds the whole notification and posts it under the evaluated id, so each post
        // replaces the previous notification with that id.
        Scope scope = makeNewScope();
        int id = evalToInteger(notificationId, 1, scope);
        android.app.Notification notif = makeNotification(scope);
        NotificationManager nm = (NotificationManager) easy.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, notif);
    }

    private android.app.Notification makeNotification(Scope scope)
    {
        // Rejects a null or empty channel with AppError before building.
        String theChannel = notificationChannel.getString();
        if ((theChannel == null) || (theChannel.length() == 0))
            throw new AppError(
                    "notificationChannel is null or empty",
                    "notificationChannel");
        return notification.build(theChannel, scope, notifState);
    }

    private void startPlayer(android.content.Intent intent, Scope scope)
    {
        String theSource = intent.getStringExtra(SOURCE);
        play(theSource);
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        // Ignores callbacks from a replaced or released player.
        if (mp != player)
            return;
        // The completion listener is attached only once the player is prepared. startPlayer then
        // begins playback and auto-update before the onPrepared action runs.
        player.setOnCompletionListener(this);
        isPrepared = true;
        startPlayer();
        if (onPrepared != null)
        {
            Scope scope = makeNewScope();
            scope.put("player", player);
            executeBoxed("onPrepared", onPrepared, scope);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        if (mp != player)
            return false;
        if (what == -38)
            // Ignore this particular error.
            return false;
        if (onError != null)
        {
            Scope scope = makeNewScope();
            scope.put("player", player);
            executeBoxed("onError", onError, scope);
        }
        // Returning false leaves the error to MediaPlayer, which then calls onCompletion if that
        // listener is already attached.
        return false;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the player after the base service teardown.
        playerCleanup();
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        if (mp != player)
            return;
        // Reports the state change before the completion action runs. The player stays assigned,
        // so it can be started again.
        onStateChange();
        if (onCompletion != null)
        {
            Scope scope = makeNewScope();
            scope.put("player", player);
            executeBoxed("onCompletion", onCompletion, scope);
        }
    }

    /**
     * Returns player object, may be null.
     *
     * @return player instance
     */
    public MediaPlayer getPlayer()
    {
        return player;
    }
}
