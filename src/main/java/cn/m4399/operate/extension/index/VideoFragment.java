/*
 * Plays a video full screen from a URL passed in the fragment arguments. onCreate makes the
 * activity window fullscreen and immersive, and initViews binds the video view, its controller and
 * the back button, then starts playback. initViews also registers a screen-off receiver, which
 * onDestroy unregisters. Playback position and playing state are saved when the fragment pauses or
 * the screen turns off, and restored in onResume. The paused flag stops a screen-off event from
 * overwriting the state that onPause already saved.
 */
package cn.m4399.operate.extension.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsFragment;

/**
 * 视频播放全屏展示
 */

public class VideoFragment extends AbsFragment {

    /**
     * Argument key that UserCenterJsInterface.openFullscreenVideo also uses to pass the URL.
     */
    static final String KEY_ENTRY_URL = "HtmlFragment.KEY_ENTRY_URL";
    private VideoView videoView;
    private String entryUrl;
    private BroadcastReceiver screenOffReceiver;
    /**
     * Snapshot of the playing state, taken in onPause or on screen-off and read in onResume to
     * decide whether to restart.
     */
    private boolean wasPlaying;
    /**
     * Playback position in milliseconds, from the same snapshot; onResume seeks back to it.
     */
    private int position;
    /**
     * True from onPause until the end of onResume.
     */
    private boolean paused;

    @Override
    protected boolean parseArguments() {
        // Missing arguments or a missing key yield an empty path. The method returns true in every
        // case.
        entryUrl = getArguments() != null ? getArguments().getString(KEY_ENTRY_URL, "") : "";
        return true;
    }

    @Override
    protected void initViews() {
        videoView = (VideoView) findView(ResUtils.getId("m4399_ope_id_vv_video"));
        videoView.setVideoPath(entryUrl);
        videoView.setMediaController(new MediaController(getActivity()));
        findView(ResUtils.getId("m4399_ope_id_ib_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoView.start();
        // Returning false lets VideoView's default error handling run after the view is hidden.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                videoView.setVisibility(View.GONE);
                return false;
            }
        });

        screenOffReceiver = registerScreenOffReceiver(new Callback<Void>() {
            @Override
            public void onFinished(AlResult<Void> result) {
                // While paused, onPause has already saved the state and the video is not running,
                // so the event is ignored.
                if (paused) {
                    return;
                }
                wasPlaying = videoView.isPlaying();
                position = videoView.getCurrentPosition();
                videoView.pause();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an activity there is no window to style, so the fullscreen flags are skipped.
        if (getActivity() == null) return;
        Window window = getActivity().getWindow();
        UserCenterWindow.applyFullscreen(window);
        UserCenterWindow.applyImmersive(window);
    }

    @Override
    public void onDestroy() {
        unregisterScreenOffReceiver();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        wasPlaying = videoView.isPlaying();
        position = videoView.getCurrentPosition();
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback restarts only if it was running at the snapshot, then seeks to the saved
        // position. Before any snapshot, position is 0 and wasPlaying is false, so the video just
        // seeks to 0.
        if (wasPlaying) {
            videoView.start();
        }
        videoView.seekTo(position);
        paused = false;
    }

    @Override
    protected int getLayoutId() {
        return ResUtils.getLayout("m4399_ope_uc_video_layout");
    }

    private BroadcastReceiver registerScreenOffReceiver(Callback<Void> listener) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Without a context no receiver is registered and null is returned, which makes
        // unregisterScreenOffReceiver skip the call.
        if (getContext() != null) {
            ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver(listener);
            getContext().registerReceiver(screenOffReceiver, intentFilter);
            return screenOffReceiver;
        }
        return null;
    }

    private void unregisterScreenOffReceiver() {
        // Any exception from unregistering is caught and printed, so onDestroy still reaches
        // super.onDestroy.
        try {
            if (getContext() != null && screenOffReceiver != null) {
                getContext().unregisterReceiver(screenOffReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class ScreenOffReceiver extends BroadcastReceiver {

        private final Callback<Void> listener;

        public ScreenOffReceiver(Callback<Void> listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter holds only ACTION_SCREEN_OFF, and the action is checked again here before
            // the listener is notified.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onFinished(AlResult.OK);
            }
        }
    }
}
