/*
 * Fetches a TTML document on a background task and parses it into cues with begin and end in whole
 * seconds. The decoder interface then serves those cues by index. load clears the loaded flag, and
 * onPostExecute swaps in the new list on the main thread only when parsing gave at least one cue.
 * Callers check isLoaded before reading entries.
 */
package com.cisco.infinitevideo.commonlib.players.subtitles;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.cisco.infinitevideo.internal.utils.HttpClientUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads and parses a TTML file into second-based cues: each timed p element is a cue, its
 * br elements line breaks. Times are clock times (hh:mm:ss with an optional fraction) or offsets
 * with a unit (h, m, s, ms); fractions of a second are dropped.
 */
class TtmlDecoder implements SubtitleController.SubtitleDecoder {

    static class TtmlEntry {
        int begin;
        int end;
        String text;
    }

    private List<TtmlEntry> mEntryList = new ArrayList<TtmlEntry>();
    private boolean mLoaded = false;

    @Override
    public void load(final String url) {
        // Cleared first, so isLoaded reports false for the whole download; it turns true only in
        // onPostExecute.
        mLoaded = false;

        new AsyncTask<String, Void, List<TtmlEntry>>() {
            @Override
            protected List<TtmlEntry> doInBackground(String... params) {
                try {
                    return parse(HttpClientUtils.instance().getJsonUrlRaw(url));
                } catch (Exception e) {
                    Log.e(TtmlDecoder.class.getName(), "load()", e);
                    // A download or parse failure yields null, which onPostExecute ignores.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<TtmlEntry> result) {
                // An empty result is treated like a failure: the current list is kept and the flag
                // stays false.
                if (result != null && !result.isEmpty()) {
                    mEntryList = result;
                    mLoaded = true;
                }
            }
        }.execute();
    }

    static List<TtmlEntry> parse(String xml) throws Exception {
        List<TtmlEntry> entries = new ArrayList<TtmlEntry>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        TtmlEntry entry = null;
        StringBuilder text = null;
        // A timed p opens a cue and a text buffer, br and text append to the buffer, and the
        // closing p stores the cue. Text outside a timed p is dropped because the buffer is null
        // there.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG && "p".equals(name)) {
                String begin = parser.getAttributeValue(null, "begin");
                String end = parser.getAttributeValue(null, "end");
                // A p lacking begin or end leaves entry null, so its text and closing tag are
                // skipped.
                if (begin != null && end != null) {
                    entry = new TtmlEntry();
                    entry.begin = getEntryTime(begin);
                    entry.end = getEntryTime(end);
                    text = new StringBuilder();
                }
            } else if (event == XmlPullParser.START_TAG && "br".equals(name) && text != null) {
                text.append('\n');
            } else if (event == XmlPullParser.TEXT && text != null) {
                // Runs of whitespace, source newlines included, collapse to one space, so only br
                // makes a line break.
                text.append(parser.getText().replaceAll("\\s+", " "));
            } else if (event == XmlPullParser.END_TAG && "p".equals(name) && entry != null) {
                // Spaces around breaks are removed, e.g. " Hello \n world " gives "Hello\nworld".
                // A cue whose text trims to empty is not kept.
                entry.text = text.toString().replaceAll(" *\n *", "\n").trim();
                if (!entry.text.isEmpty())
                    entries.add(entry);
                entry = null;
                text = null;
            }
        }
        return entries;
    }

    /** "00:01:02.500" and "62.5s" both give 62. */
    static int getEntryTime(String time) {
        time = time.trim();
        if (time.contains(":")) {
            String[] parts = time.split(":");
            // Clock form: "00:01:02.500" splits into 0, 1 and "02.500", giving 0 + 60 + 2 = 62.
            return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + (int) Double.parseDouble(parts[2]);
        }
        // A bare number is taken as seconds.
        if (Character.isDigit(time.charAt(time.length() - 1)))
            return (int) Double.parseDouble(time);
        // Steps back over the trailing letters to split off the unit: "1500ms" gives the value
        // 1500 and the unit "ms", that is 1 second.
        int unit = time.length() - 1;
        while (unit > 0 && Character.isLetter(time.charAt(unit - 1)))
            unit--;
        double value = Double.parseDouble(time.substring(0, unit));
        switch (time.substring(unit)) {
            case "h":
                return (int) (value * 3600);
            case "m":
                return (int) (value * 60);
            case "ms":
                return (int) (value / 1000);
            // Any other unit, such as s, is read as seconds.
            default:
                return (int) value;
        }
    }

    @Override
    public boolean isLoaded() {
        return mLoaded;
    }

    @Override
    public int getCount() {
        return mEntryList.size();
    }

    @Override
    public int getBegin(int entry) {
        return mEntryList.get(entry).begin;
    }

    @Override
    public int getEnd(int entry) {
        return mEntryList.get(entry).end;
    }

    @Override
    public String getText(int entry) {
        return mEntryList.get(entry).text;
    }
}
