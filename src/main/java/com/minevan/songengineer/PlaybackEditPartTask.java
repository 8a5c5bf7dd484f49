/*
 * Plays the edited part step by step on a background thread. playParts walks every step, sounds
 * the harmony, melody and drum parts, then sleeps out the rest of the step interval. Before each
 * step it publishes the step index, and onProgressUpdate uses it on the UI thread to flash that
 * row red in every part and restore the previous row. Every beatsCount passes it may also publish
 * a melody-hunt label, which changes no row. When the loops end, every stream still listed in the
 * harmony and melody tracks is stopped, and onPostExecute then resets the play button label.
 */
package com.minevan.songengineer;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.Button;

/* step by step playback of the edited tracks */
class PlaybackEditPartTask extends AsyncTask<Void, String, String> {
    private EditPartActivity activity = null;
    int step = 0;
    /**
     * Read by playParts before each step; when true, the remaining steps and passes are skipped
     * and the old streams are stopped.
     */
    boolean cancelled = false;

    public PlaybackEditPartTask(EditPartActivity activity) {
        this.activity = activity;
    }

    /**
     * Always asks for the 20-pass looping playback and returns null; an exception escaping
     * playParts is swallowed, which also skips its stream-stopping step.
     */
    @Override
    protected String doInBackground(Void... params) {

        try {
            playParts(true);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(final String success) {

        // AsyncTask calls this only for a run that was not cancelled, since onCancelled replaces
        // it, so a cancelled run leaves the label as it was here.
        Button b = activity.findViewById(R.id.playsoundeditpart);
        b.setText(MainActivity.playLabel);
    }

    /* play all tracks step by step */
    public void playParts(boolean autocompose) {
        int drumStart = 100;
        // Without autocompose the steps are played once; with it, 20 passes are played.
        int maxPlaybackLoops = 1;

        /* repeat playback if autocompose enabled */
        if (autocompose) maxPlaybackLoops = 20;
        /* execute playback */
        for (int pass = 0; pass < maxPlaybackLoops; pass++) {
            /* periodically request a new melody hunt composition */
            if (pass > 0 && pass % activity.beatsCount == 0 && activity.loopEnabled) {
                // Reached only on passes above 0 that are multiples of beatsCount while looping is
                // on; with beatsCount 4, passes 4, 8, 12 and 16 post a label. A beatsCount of 0
                // throws at pass 1, ending playback through doInBackground's catch. autoScroll
                // takes priority, then lyrics or composing, then playing.
                if (activity.autoScroll)
                    publishProgress("melodyhuntsurpriseme", "", "");
                else if (activity.lyricsEnabled || activity.composing) {
                    publishProgress("melodyhuntautocompose", "", "");
                } else if (activity.playing)
                    publishProgress("melodyhuntharmony", "", "");
            }
            for (int j = 0; j < activity.stepCount; j++) {
                if (!cancelled) {
                    try {
                        publishProgress(String.valueOf(j));
                        /* sleep calculation */
                        Long ms = System.currentTimeMillis();
                        drumStart++;
                        if (drumStart > 1000000) drumStart = 100;
                        // Milliseconds per step. 4000 / noteType is integer division; tempo
                        // 120 and noteType 16 give 0.5 × 250 = 125 ms. A noteType of 0
                        // throws, so the step plays nothing and does not wait.
                        int sleepInterval = (int) ((60.0 / MainActivity.tempo) * (4000 / MainActivity.noteType));

                        /* sleep interval perception correction - lengthen  */
                        if (MainActivity.swingEven || MainActivity.swingOdd) {
                            // Swing makes one step of each pair two thirds of two steps and the
                            // other one third: from 125 ms, even steps get 500 / 3 = 166 ms and
                            // odd steps 250 / 3 = 83 ms, so a pair still lasts about 250 ms.
                            // swingOdd swaps the roles, and swingEven wins when both are set.
                            if (MainActivity.swingEven) {
                                if (j % 2 == 0) {
                                    sleepInterval = sleepInterval * 2 * 2 / 3;
                                } else sleepInterval = sleepInterval * 2 / 3;
                            } else if (MainActivity.swingOdd) {
                                if (j % 2 != 0) {
                                    sleepInterval = sleepInterval * 2 * 2 / 3;
                                } else sleepInterval = sleepInterval * 2 / 3;
                            }


                        }
                        /* play harmony tracks */
                        try {
                            // Each group has its own try, so a failing harmony track skips the
                            // rest of the harmony group, while melody and drums still play.
                            for (Instrument track : activity.harmonyParts) {
                                if (track.controlView.soundOn) {
                                    track.playStep(true, j, drumStart);
                                }
                            }
                        } catch (Exception e) {
                        }

                        /* play melody tracks */
                        try {
                            for (Instrument track : activity.melodyParts) {
                                if (track.controlView.soundOn) {
                                    track.playStep(true, j, drumStart);
                                }
                            }
                        } catch (Exception e) {

                        }
                        /* play drum tracks */
                        try {
                            for (Instrument track : activity.drumParts) {
                                // Each drum track has its own try, so one failing drum track does
                                // not silence the others.
                                try {
                                    if (track.controlView.soundOn) {
                                        track.playRowSound(j, drumStart);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        } catch (Exception e) {
                        }

                        // Subtracts the time spent issuing sounds so that steps start about
                        // sleepInterval apart; if playing took longer, the argument is zero or
                        // negative and no wait occurs.
                        SystemClock.sleep(sleepInterval - (int) (System.currentTimeMillis() - ms));

                    } catch (Exception e) {

                    }
                } else {
                    /* exit loops */
                    pass = maxPlaybackLoops;
                    // Moving j to 999 ends the step loop when stepCount is at most 1000, and
                    // moving pass to maxPlaybackLoops ends the outer loop.
                    j = 999;
                }
            }
        }

        /* stop old sounds */
        try {
            /* harmony tracks */
            for (Instrument track : activity.harmonyParts) {
                // Stops every stream id the track still lists, each in its own try so that a
                // failing stop does not skip the rest; drum tracks are not stopped here.
                for (int oldStream : track.playingIds) {
                    try {
                        track.soundPool.stop(oldStream);
                    } catch (Exception ex) {
                    }
                }
            }

            /* melody tracks */
            for (Instrument track : activity.melodyParts) {
                for (int oldStream : track.playingIds) {
                    try {
                        track.soundPool.stop(oldStream);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }
    }
    /* --------------------------------------------------------------------------------------------------------------------- */

    /* change playback container colour, followed by cyclic change-back */
    @Override
    protected void onProgressUpdate(String... step) {


        // Automatic-compose and harmony labels change no colours; the surprise-me label falls to
        // the else branch, where Integer.valueOf throws and the catches swallow it.
        if (step[0].equals("melodyhuntautocompose") || (step[0].equals("melodyhuntharmony"))) {
        }

        /* shift current playback highlight */
        else {
            /* track step container flash - pre */
            try {
                if (step[0].equals("-")) {
                } else
                 {
                    try {
                        for (Instrument track : activity.parts) {
                            track.beatRows.get(Integer.valueOf(step[0])).setRedBackground();
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }

            /* track step container flash - past */
            try {
                for (Instrument track : activity.parts) {
                    // Restores row j-1 to its own colour. At step 0 the index -1 throws, so
                    // nothing is restored and the last row lit in the previous pass stays red
                    // until step 1.
                    track.beatRows.get(Integer.valueOf(step[0]) - 1).applyBackgroundColor();
                    // At step 1 the last row is also restored, clearing what is left from the end
                    // of the previous pass: with 16 steps, step 1 resets rows 0 and 15.
                    if (Integer.valueOf(step[0]) - 1 == 0) track.beatRows.get(track.beatRows.size() - 1).applyBackgroundColor();
                }
            } catch (Exception e) {
            }
        }
    }
    /* --------------------------------------------------------------------------------------------------------------------- */

    /* stop playback loops on cancel */
    @Override
    protected void onCancelled() {

        // Sets the flag that playParts checks before each step.
        cancelled = true;
    }
    /* --------------------------------------------------------------------------------------------------------------------- */

    @Override
    protected void onPreExecute() {


    }

}
