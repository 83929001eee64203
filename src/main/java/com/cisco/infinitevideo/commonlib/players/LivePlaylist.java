/*
 * Models a looping live channel as a schedule: the playlist began at a stored start time and its
 * clips play back to back, so the clip and offset matching the current wall-clock time become the
 * starting point. The constructor builds a looping, non-skippable Playlist and then locates that
 * clip; getStartOffset returns the located offset until getNextClip or getPrevClip resets it to
 * zero, so later clips play from their beginning.
 */
package com.cisco.infinitevideo.commonlib.players;

import android.util.Log;

import com.cisco.infinitevideo.api.MovieClip;

public class LivePlaylist extends Playlist {

    private static final String TAG = LivePlaylist.class.getName();
    private long startOffsetMs = 0;

    public LivePlaylist(MovieClip livePLayList){
        super(false, true, livePLayList.getSetPlaylist(), 0);
        init(livePLayList);
        Log.d(TAG,"LivePlaylist() <init> : index = " + index + " startOffsetMs = " + startOffsetMs);
    }

    @Override
    public MovieClip getNextClip() {
        startOffsetMs = 0L;
        return super.getNextClip();
    }

    @Override
    public MovieClip getPrevClip() {
        startOffsetMs = 0L;
        return super.getPrevClip();
    }

    @Override
    public long getStartOffset() {
        return startOffsetMs;
    }


    private void init(MovieClip livePLayList) {
        int current_time = (int) (System.currentTimeMillis()/1000);
        // start_time is in seconds like current_time and must be stored as a Long extra, otherwise
        // the cast fails.
        int start_time = ((Long) livePLayList.getSetPlaylist().getExtra("start_time")).intValue();
        findStartingVideo(start_time, current_time);
    }

    @Override
    public boolean isLive(){
        return true;
    }

    private void findStartingVideo(int start_time, int current_time){

        Log.d(TAG, "findStartingVideo(start_time = " + start_time + ", current_time= " + current_time + ")");
        int playback_time = start_time;
        for(int ii = 0; ii < videos.size(); ii++){
            MovieClip mc = videos.get(ii);
            playback_time += mc.getDuration();
            Log.d(TAG, "video[" + ii +"]: " + mc.getTitle() + " : endTime = " + playback_time);
            if(current_time > playback_time){
                continue;
            }
            playback_time -= mc.getDuration();
            // Example: start_time 1000, clips of 300 and 600, now 1500: the first clip ends at
            // 1300 and is passed, the second ends at 1900, so index becomes 1 and the offset (1500
            // - 1300) * 1000 = 200000 ms.
            startOffsetMs = (current_time-playback_time) * 1000;
            index = ii;
            Log.d(TAG, "First playlist video Found: " + videos.get(index) + " + offset = " + startOffsetMs);
            return;
        }
        Log.d(TAG, "Live Playlist video was not found , Adjusting playtime to a future interation of the playlist");

        // Now is past the whole list, so start_time moves forward by whole list lengths and the
        // search repeats. Example: length 900, 2000 s elapsed, factor 2, new start 1800 s later.
        // A list with no length (no clips, or none with a duration) stays at its first clip.
        int playlist_length = playback_time - start_time;
        if (playlist_length <= 0)
            return;
        int timeDiffFactor = Math.round((current_time - start_time) / playlist_length);
        int play_time = (timeDiffFactor* playlist_length) + start_time;
        findStartingVideo(play_time , current_time);
    }
}
