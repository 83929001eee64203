/*
 * Downloads an SRT subtitle file in the background, parses it into cues with whole-second begin
 * and end times, and serves them by index to the subtitle controller. load starts an AsyncTask.
 * Its doInBackground fetches the text and parses it line by line with a three-state loop, and its
 * onPostExecute swaps in the new list and sets the loaded flag. Until a non-empty result arrives,
 * the getters read the previous list, which starts empty.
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

class SrtDecoder implements SubtitleController.SubtitleDecoder
{
    /**
     * One cue: begin and end are seconds from zero, and text is the raw lines joined with
     * newlines.
     */
    static class SrtEntry
    {
        public String id;
        public int begin;
        public int end;
        public String text;
    }

    private boolean _loaded = false;
    private List<SrtEntry> _entryList = new ArrayList<SrtEntry>();

    @Override
    public void load(final String url)
    {
        // isLoaded reports false while the download runs, even though the previous entries remain
        // readable.
        _loaded = false;

        new AsyncTask<String, Void, List<SrtEntry>>()
        {
            @Override
            protected List<SrtEntry> doInBackground(String... args)
            {
                List<SrtEntry> entries = new ArrayList<SrtEntry>();

                try
                {
                    // Any exception here, such as a network failure or a timing line without " -->
                    // ", is logged, and the cues parsed up to that point are still returned.
                    String s = HttpClientUtils.instance().getJsonUrlRaw(url);
                    String[] lines = s.split("\\r?\\n");

                    // 0 waits for a non-empty id line, 1 reads the timing line, and 2 collects
                    // text until a blank line.
                    int state = 0;
                    SrtEntry entry = null;
                    StringBuilder sb = null;
                    String timing;

                    for (int i = 0; i < lines.length; i++)
                    {
                        switch (state)
                        {
                        // Wait for a new entry
                        case 0:
                            if (!lines[i].isEmpty())
                            {
                                entry = new SrtEntry();
                                entry.id = lines[i];
                                state = 1;
                            }
                            break;

                        // Grab begin, end time
                        case 1:
                            if (entry != null)
                            {
                                timing = lines[i];
                                int pos = timing.indexOf(" --> ");
                                // Only the HH:mm:ss prefix is parsed, so the milliseconds are
                                // dropped; for example, "00:01:02,500" gives 62.
                                entry.begin = getEntryTime(timing.substring(0, pos));
                                entry.end = getEntryTime(timing.substring(pos + 5));
                                sb = new StringBuilder();
                                state = 2;
                            }
                            break;

                        // Grab all text, until empty line
                        case 2:
                            if (entry != null && sb != null)
                            {
                                if (lines[i].isEmpty())
                                {
                                    entry.text = sb.toString().trim();
                                    entries.add(entry);
                                    state = 0;
                                }
                                else
                                {
                                    sb.append(lines[i] + "\n");
                                }
                            }
                            break;
                        }
                    }

                    // Add last entry, if not added already
                    if (entry != null && sb != null)
                    {
                        entry.text = sb.toString().trim();
                        if (!entry.text.isEmpty())
                            entries.add(entry);
                    }
                }
                catch (Exception e)
                {
                    Log.e(SrtDecoder.class.getName(), "load()", e);
                }

                return entries;
            }

            @Override
            protected void onPostExecute(List<SrtEntry> result)
            {
                // An empty result, whether from a failed download or a file with no cues, leaves
                // the previous list and the loaded flag unchanged.
                if (result != null && !result.isEmpty())
                {
                    _entryList = result;
                    _loaded = true;
                }
            }
        }.execute();
    }

    @SuppressLint("SimpleDateFormat")
    private int getEntryTime(String s) throws ParseException
    {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date date = sdf.parse(s);
        // The deprecated Date getters and the parser both use the default time zone, so the result
        // is seconds since midnight; for example, 01:02:03 gives 3723.
        int seconds = date.getHours() * 3600 + date.getMinutes() * 60 + date.getSeconds();
        
        return seconds;
    }
         
    @Override
    public int getCount()
    {
        return _entryList.size();
    }

    @Override
    public int getBegin(int idx)
    {
        // idx must be in the range 0 to getCount()-1, otherwise the list throws
        // IndexOutOfBoundsException.
        SrtEntry entry = _entryList.get(idx);
        return entry.begin;
    }

    @Override
    public int getEnd(int idx)
    {
        SrtEntry entry = _entryList.get(idx);
        return entry.end;
    }

    @Override
    public String getText(int idx)
    {
        SrtEntry entry = _entryList.get(idx);
        // HTML entities are unescaped first, then Html.fromHtml drops markup such as italics tags,
        // so callers get plain text.
        return Html.fromHtml(StringEscapeUtils.unescapeHtml(entry.text)).toString();
    }

    @Override
    public boolean isLoaded()
    {
        return _loaded;
    }
}
