/*
 * Plays video on a SurfaceView using two MediaPlayers in turn, and setVideoUri must come before
 * prepare. The first prepare loads the current player and later ones load the other player. When
 * that player reports prepared, onPrepared makes it current and moves the position and listeners
 * to it, and SeekCompleteHandler then moves the display and resets the old player. Surface
 * callbacks attach or detach the current player's display and remember whether to resume.
 */
package app.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.mob.tools.utils.BitmapHelper;
import com.mob.tools.utils.UIHandler;

import milalia.internal.MilaLiaLog;
import lombok.SneakyThrows;

public class VideoSurfaceView extends SurfaceView implements OnPreparedListener, Callback {

    private Uri videoUri;
    ProgressListener progressListener;
    private boolean startPending;
    /**
     * Set only by release; prepare, isPlaying, surfaceDestroyed and ProgressTicker check it.
     */
    boolean released;
    /**
     * Two players, created once. currentIndex picks the one that plays and owns the display, and
     * ProgressTicker reads both fields directly.
     */
    MediaPlayer[] players;
    int currentIndex;
    private OnCompletionListener completionListener;
    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private Handler.Callback progressTicker;
    private boolean startHeld;
    /**
     * Set by the first prepare and never reset, so each later prepare loads the player that is not
     * current.
     */
    private boolean loaded;

    public VideoSurfaceView(Context context) {
        super(context);
        initPlayers(context);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayers(context);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPlayers(context);
    }

    private void initPlayers(Context context) {
        setBackgroundColor(0xFF000000);
        getHolder().addCallback(this);
        players = new MediaPlayer[2];
        for (int i = 0; i < players.length; i++) {
            players[i] = new InnerPlayer(this);
            players[i].setOnPreparedListener(this);
        }
        progressTicker = new ProgressTicker(this);
    }

    /**
     * Lombok's SneakyThrows lets setDataSource's checked IOException escape undeclared. With
     * currentIndex 0, the first call loads player 0 and later calls load player 1; after a switch
     * to 1, the next call loads player 0.
     */
    @SneakyThrows
    public void prepare() {
        if (released) {
            return;
        }

        // The current player loads the first URI itself; once it has one, playing or not, the
        // other (idle) player loads the next.
        if (!loaded) {
            players[currentIndex].setDataSource(getContext(), videoUri);
            players[currentIndex].prepareAsync();
            loaded = true;
            MilaLiaLog.getLogger().d("======= preparing " + videoUri.toString() + " on player " + currentIndex, new Object[0]);
        } else {
            int nextIndex = (currentIndex + 1) % players.length;
            players[nextIndex].setDataSource(getContext(), videoUri);
            players[nextIndex].prepareAsync();
            MilaLiaLog.getLogger().d("======= preparing " + videoUri.toString() + " on player " + nextIndex, new Object[0]);
        }
    }

    /**
     * A playing player is paused around the seek and started again; a paused one stays paused.
     */
    public void seekTo(int msec) {
        boolean playing = false;
        if (players[currentIndex].isPlaying()) {
            players[currentIndex].pause();
            playing = true;
        }
        players[currentIndex].seekTo(msec);
        if (playing) {
            players[currentIndex].start();
        }
    }

    /**
     * Sizes the view to BitmapHelper.fixRect's result for the video size and the given bounds. The
     * layout params must be RelativeLayout's; any failure, such as a cast error, is only logged.
     */
    public void fitVideoSize(int w, int h) {
        if (players[currentIndex] != null) {
            try {
                int[] videoSize = new int[] { players[currentIndex].getVideoWidth(), players[currentIndex].getVideoHeight() };
                int[] size = new int[] { w, h };
                int[] ret = BitmapHelper.fixRect(videoSize, size);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
                lp.width = ret[0];
                lp.height = ret[1];
                setLayoutParams(lp);
            } catch (Throwable t) {
               MilaLiaLog.getLogger().w(t);
            }
        }
    }

    public void setProgressListener(ProgressListener l) {
        progressListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
        // The listener is also kept in a field because onPrepared moves it from the old player to
        // the new one on a switch.
        players[currentIndex].setOnCompletionListener(l);
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        MilaLiaLog.getLogger().d("======= onPrepared", new Object[0]);
        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }

        // startHeld blocks the automatic start; the guard's reset never runs because it is
        // inside the false branch.
        if (mp.equals(players[currentIndex])) {
            if (!startHeld) {
                startHeld = false;
                MilaLiaLog.getLogger().d("======= start", new Object[0]);
                mp.start();
            }
        } else {
            // 切换到下一个player
            MediaPlayer old = players[currentIndex];
            // The preloaded player becomes current before its seek ends, e.g. index 0 to 1, so
            // surface callbacks and controls already address it.
            currentIndex = (currentIndex + 1) % players.length;
            // Starts the new player at the old player's position. When this seek ends,
            // SeekCompleteHandler seeks once more, detaches the old player's display and resets
            // the old player.
            mp.seekTo(old.getCurrentPosition());
            mp.setOnSeekCompleteListener(new SeekCompleteHandler(this, old));
            old.setOnCompletionListener(null);
            mp.setOnCompletionListener(completionListener);
            old.setOnErrorListener(null);
            mp.setOnErrorListener(errorListener);
            // The new player starts only if the old one was playing and startHeld is false;
            // otherwise it waits prepared until play starts it.
            if (old.isPlaying()) {
                old.pause();
                if (!startHeld) {
                    startHeld = false;
                    MilaLiaLog.getLogger().d("======= start", new Object[0]);
                    mp.start();
                }
            }
        }

        // Starts the position loop, which ProgressTicker ends on its own when playback stops.
        UIHandler.sendEmptyMessage(1, progressTicker);
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the new surface; it resumes only if surfaceDestroyed paused playback.
        players[currentIndex].setDisplay(getHolder());
        if (startPending) {
            players[currentIndex].start();
        }
        startPending = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        players[currentIndex].setDisplay(getHolder());
    }

    public void pause() {
        if (players[currentIndex].isPlaying()) {
            players[currentIndex].pause();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The players are not touched after release. A player that was playing is paused and
        // marked so that surfaceCreated resumes it.
        if (!released) {
            if (players[currentIndex].isPlaying()) {
                players[currentIndex].pause();
                startPending = true;
            }
            players[currentIndex].setDisplay(null);
        }
    }

    public void play() {
        if (!players[currentIndex].isPlaying()) {
            players[currentIndex].start();
        }
        UIHandler.sendEmptyMessage(1, progressTicker);
    }

    public void stop() {
        if (players[currentIndex].isPlaying()) {
            players[currentIndex].pause();
        }
        // After stop a MediaPlayer must be prepared again. Because loaded stays true, the next
        // prepare loads the other player.
        players[currentIndex].stop();
    }

    /**
     * After this, prepare does nothing and isPlaying reports false.
     */
    public void release() {
        for (int i = 0; i < players.length; i++) {
        	players[i].release();
        }
        released = true;
    }

    public boolean isPlaying() {
        return released? false : players[currentIndex].isPlaying();
    }

    public void holdStart() {
        // Keeps onPrepared from starting either player; play still starts the current one.
        startHeld = true;
    }

}
