/*
 * Loads a WebVTT caption file over HTTP and serves its cues, with times in whole seconds, to
 * SubtitleController. load fetches and parses on an AsyncTask background thread and replaces the
 * cue list on the main thread only when parsing produced at least one cue; isLoaded turns true
 * only then. The parser skips the first line, starts a cue at each blank line, reads the first
 * line containing " --> " as its timing and collects the lines after it as text.
 */
package com.cisco.infinitevideo.commonlib.players.subtitles;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import com.adobe.adobepass.accessenabler.utils.StringEscapeUtils;
import com.cisco.infinitevideo.internal.utils.HttpClientUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class WebVTTDecoder implements SubtitleController.SubtitleDecoder {

    private List<VTTEntry> mEntryList = new ArrayList<VTTEntry>();
    private boolean mLoaded = false;

    static class VTTEntry {
        public String text;
        public int begin;
        public int end;
        public String align;
        public float line;
        public float position;
        public float size;
    }

    public void load(final String url) {

        // Cleared before fetching, so cues stop showing until the new file arrives; if the fetch
        // fails the old list remains but isLoaded stays false.
        mLoaded = false;

        new AsyncTask<String, Void, List<VTTEntry>>() {
            @Override
            protected List<VTTEntry> doInBackground(String... params) {

                List<VTTEntry> retVal = new ArrayList<VTTEntry>();

                try {

                    String[] lines = HttpClientUtils.instance().getJsonUrlRaw(url).split("\\r?\\n");

                    VTTEntry entry = null;
                    StringBuilder text = null;
                    // 0 waits for a timing line, while 1 and 2 mean text is being collected; only
                    // 0 is tested, so every line between the timing and the next blank line is
                    // text.
                    int state = 0;
                    // Index 0 is skipped as the header line. Lines before the first blank line are
                    // ignored because no entry exists yet.
                    for (int i = 1; i < lines.length; i++) {

                        if (lines[i].length() == 0) {

                            // When we have a zero length line and have an already valid text entry, add it!
                            state = 0;
                            if (entry != null && text != null) {
                                entry.text = text.toString().trim();
                                retVal.add(entry);
                                text = null;
                            }

                            entry = new VTTEntry();
                        } else if (state == 0 && entry != null) {
                            // Align:start Line:40% Position:0% Size:81%
                            String timing = lines[i];
                            int pos = timing.indexOf(" --> ");
                            if (pos != -1) {

                                // 01:59:56.000 --> 01:59:59.000
                                state = 1;
                                entry.begin = getEntryTime(timing.substring(0, pos));
                                // Skips the five characters of " --> "; the end time is cut at the
                                // next space so cue settings after it are dropped. "01:59:56.000
                                // --> 01:59:59.000 align:start" gives begin 7196 and end 7199.
                                timing = timing.substring(pos + 5);
                                pos = timing.indexOf(" ");
                                if (pos == -1)
                                    pos = timing.length();
                                entry.end = getEntryTime(timing.substring(0, pos));

                                text = new StringBuilder();
                            }
                        } else if (text != null) {
                            state = 2;
                            text.append(lines[i] + "\n");
                        }
                    }

                    if (entry != null && text != null) {
                        entry.text = text.toString().trim();
                        // Only the final cue is dropped when its text is empty; cues closed by a
                        // blank line are added even with empty text.
                        if (!entry.text.isEmpty())
                            retVal.add(entry);
                    }

                } catch (Exception e) {
                    Log.e(WebVTTDecoder.class.getName(), "load()", e);
                    // A ParseException from any timing line lands here too, discarding the whole
                    // file rather than just that cue.
                    retVal.clear();
                }

                return retVal;
            }

            protected void onPostExecute(List<VTTEntry> result) {

                // Don't mess with the list if there is a failure!
                if (result != null && !result.isEmpty()) {
                    mEntryList = result;
                    mLoaded = true;
                }
            }
        }.execute();
    }

    @SuppressLint("SimpleDateFormat")
    private int getEntryTime(String entry) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        // parse stops at the first unparsed character, so "01:59:56.000" yields 01:59:56. The
        // hours are optional, so "59:56.000" is read as 00:59:56.
        if (entry.indexOf(':') == entry.lastIndexOf(':'))
            entry = "00:" + entry;
        Date date = simpleDateFormat.parse(entry);

        // Fractions were dropped by the parse, so 01:59:56.900 gives 3600 + 3540 + 56 = 7196
        // seconds.
        int time = date.getHours() * 3600 + date.getMinutes() * 60 + date.getSeconds();
        return time;
    }

    public int getCount() {
        return mEntryList.size();
    }

    public int getBegin(int index) {
        return mEntryList.get(index).begin;
    }

    public int getEnd(int index) {
        return mEntryList.get(index).end;
    }

    public String getText(int index) {
        // Unescapes HTML entities, then lets Html.fromHtml drop markup, so "<i>Hi</i>" returns
        // "Hi".
        return Html.fromHtml(StringEscapeUtils.unescapeHtml(mEntryList.get(index).text)).toString();
    }

    public boolean isLoaded() {
        return mLoaded;
    }
}
