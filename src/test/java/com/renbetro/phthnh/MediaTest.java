/*
 * Runs media nodes through OwnDefinition.start, which takes a list of start nodes and a screen
 * layout, and reads the MediaPlayer and VideoView states back through Robolectric shadows. Players
 * are stored as script globals, so later nodes and the test can reach them. The first test follows
 * a looping player through its actions and the activity's pause and resume. The second checks that
 * wrong values are refused with toasts and that ending the activity releases the player.
 */
package com.renbetro.phthnh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.norteren.ab.Assets;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** J30: a media player with its actions, kept in step with the activity, and a video view. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * Reads back the script global thePlayer that the start nodes assign.
     */
    private static final String PLAYER = "{\"_type\":\"Expression\",\"text\":\"thePlayer\"}";
    private static final String VIDEO = "{\"_type\":\"IdReference\",\"ref\":\"@id/media_video\"}";

    /**
     * action("Start") gives a media.player.Start node acting on thePlayer.
     */
    private static String action(String type) {
        return "{\"_type\":\"media.player." + type + "\",\"player\":" + PLAYER + "}";
    }

    private static <V extends android.view.View> V view(Main main, String id) {
        return main.findViewById(main.getResources().getIdentifier(id, "id", main.getPackageName()));
    }

    @Test
    public void playerAndVideoViewRunTheirActionsAndFollowTheActivity() throws Exception {
        // The shadow prepares only sources it holds media info for. Here the duration is 9000 ms
        // and the preparation delay is 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/media/a.mp3"), new ShadowMediaPlayer.MediaInfo(9000, 0));
        Assets.save(Host.app(), new ByteArrayInputStream(new byte[1]), "song.mp3");
        // The saved asset is handed to the player as a file descriptor. The transform turns that
        // descriptor into a source key that states whether it is valid, so the info registered
        // below matches only an open descriptor.
        DataSource.setFileDescriptorTransform((fd, offset) -> "saved asset, open: " + fd.valid());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("saved asset, open: true"), new ShadowMediaPlayer.MediaInfo(9000, 0));
        // The start nodes create three players: one from the asset, one with a display built on a
        // Surface, and thePlayer, which loops, follows the activity and is prepared and started at
        // once.
        Main main = OwnDefinition.start("""
                [{"_type":"media.Player","source":"song.mp3"}, {"_type":"InlineScript","code":"var savedPlayer = _result_"},
                 {"_type":"InlineScript","code":"var theSurface = new Packages.android.view.Surface(new Packages.android.graphics.SurfaceTexture(0))"},
                 {"_type":"media.Player","display":{"_type":"Expression","text":"new Packages.android.view.SurfaceHolder({getSurface: function () { return theSurface; }})"}},
                 {"_type":"InlineScript","code":"var shownPlayer = _result_"},
                 {"_type":"media.Player","source":"/media/a.mp3","looping":true,"syncWithActivity":true,
                  "onPrepared":{"_type":"ShowToast","message":"prepared"}},
                 {"_type":"InlineScript","code":"var thePlayer = _result_"}, %s, %s]""".formatted(action("Prepare"), action("Start")),
                "media_screen", """
                {"_type":"LinearLayout","_id_":2000,"views":{"_type":"ViewList","list_":[
                 {"_type":"Button","_id_":2001,"onClick":{"_type":"Sequence","list_":[%s, %s, %s]}},
                 {"_type":"Button","_id_":2002,"onClick":%s},
                 {"_type":"Button","_id_":2003,"onClick":{"_type":"Sequence","list_":[
                   {"_type":"video_view.Start","view":%s,"source":"/media/v.mp4"},
                   {"_type":"video_view.SeekTo","view":%s,"position":1500},
                   {"_type":"ShowToast","message":{"_type":"video_view.CurrentPosition","view":%s}},
                   {"_type":"video_view.Pause","view":%s}, {"_type":"video_view.Resume","view":%s}]}},
                 {"_type":"VideoView","_id_":2004,"controls":true,"onPrepared":{"_type":"ShowToast","message":"video prepared"}}]}}
                """.formatted(action("Pause"), action("Stop"), action("PrepareAsync"), action("Release"),
                        VIDEO, VIDEO, VIDEO, VIDEO, VIDEO));
        MediaPlayer mp = (MediaPlayer) main.getEasy().getGlobal().get("thePlayer");
        // OwnDefinition.toasts() supplies the failure message, listing the toasts that were shown.
        assertEquals(OwnDefinition.toasts(), "prepared", ShadowToast.getTextOfLatestToast());
        assertEquals(DataSource.toDataSource("saved asset, open: true"),
                shadowOf((MediaPlayer) main.getEasy().getGlobal().get("savedPlayer")).getDataSource());
        assertEquals(State.STARTED, shadowOf(mp).getState());
        assertTrue(mp.isLooping());
        // Giving a display stores its SurfaceHolder in the player.
        assertNotNull(ReflectionHelpers.getField(main.getEasy().getGlobal().get("shownPlayer"), "mSurfaceHolder"));
        main.getEasy().evaluate("theSurface.release()");
        ActivityController<Main> c = OwnDefinition.controller;
        // A player with syncWithActivity pauses with the activity and starts again on resume.
        c.pause();
        assertEquals(State.PAUSED, shadowOf(mp).getState());
        c.resume();
        assertEquals(State.STARTED, shadowOf(mp).getState());

        // The click runs Pause, Stop and PrepareAsync. The async prepare finishes when the looper
        // runs, leaving PREPARED.
        view(main, "media_player").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(State.PREPARED, shadowOf(mp).getState());
        view(main, "media_release").performClick();
        assertEquals(State.END, shadowOf(mp).getState());
        // With EMULATE set, the pause and resume that follow act on the released player and must
        // not throw.
        shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        c.pause().resume();

        VideoView vv = view(main, "media_video");
        // The actions start v.mp4, seek to 1500, toast the current position, then pause and
        // resume, so the last two video states are PAUSE followed by RESUME.
        view(main, "media_video_actions").performClick();
        assertEquals("/media/v.mp4", shadowOf(vv).getVideoPath());
        assertEquals("1500", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowVideoView.RESUME, shadowOf(vv).getCurrentVideoState());
        assertEquals(ShadowVideoView.PAUSE, shadowOf(vv).getPrevVideoState());
        // Calling the registered listener by hand runs the view's onPrepared node.
        shadowOf(vv).getOnPreparedListener().onPrepared(null);
        assertEquals("video prepared", ShadowToast.getTextOfLatestToast());
        // controls true attaches a media controller to the view.
        assertNotNull(ReflectionHelpers.getField(vv, "mMediaController"));
    }

    @Test
    public void wrongPlayersSourcesViewsAndPositionsAreRefusedAndTheActivityEndReleases() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/media/a.mp3"), new ShadowMediaPlayer.MediaInfo(9000, 0));
        // Each refused(...) wraps a node that must fail. Its failure is added to the toast text as
        // "refused: " followed by the message and a "|".
        Main main = OwnDefinition.start("""
                [{"_type":"media.Player","source":"/media/a.mp3","syncWithActivity":true},
                 {"_type":"InlineScript","code":"var thePlayer = _result_"}, %s, %s]
                """.formatted(OwnDefinition.refused("{\"_type\":\"media.player.Start\",\"player\":\"x\"}"),
                        OwnDefinition.refused("{\"_type\":\"media.Player\",\"source\":5}")),
                "media_screen", """
                {"_type":"LinearLayout","_id_":2000,"views":{"_type":"ViewList","list_":[
                 {"_type":"Button","_id_":2001,"onClick":{"_type":"Sequence","list_":[%s, %s]}}]}}
                """.formatted(OwnDefinition.refused("{\"_type\":\"video_view.SeekTo\",\"view\":" + VIDEO + "}"),
                        OwnDefinition.refused("{\"_type\":\"video_view.Pause\",\"view\":{\"_type\":\"IdReference\",\"ref\":\"@id/media_player\"}}")));
        MediaPlayer mp = (MediaPlayer) main.getEasy().getGlobal().get("thePlayer");
        view(main, "media_player").performClick();
        String toasts = OwnDefinition.toasts();
        // The four failures are a string where a player is needed, an integer source, a SeekTo
        // with no position, and a Pause aimed at media_player, whose class is the wrong type.
        assertTrue(toasts, toasts.contains("refused: The field 'player' evaluated to a wrong type: java.lang.String|"));
        assertTrue(toasts, toasts.contains("refused: Wrong type of 'source': java.lang.Integer|"));
        assertTrue(toasts, toasts.contains("refused: The field 'position' must be an integer|"));
        assertTrue(toasts, toasts.contains("refused: The field 'view' evaluated to a wrong type: "
                + view(main, "media_player").getClass().getName() + "|"));
        // Ending the activity releases the synced player.
        OwnDefinition.controller.pause().stop().destroy();
        assertEquals(State.END, shadowOf(mp).getState());
    }
}
