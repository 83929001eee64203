/*
 * Shows a tabbed dialog for choosing closed-caption and audio tracks. The constructor inflates the
 * tab layout and always adds a captions tab; it adds an audio tab only when there is more than one
 * audio track. It then builds the AlertDialog through the MobileDialog helper. Each setup method
 * fills a single-choice list from its controller, checks the current choice, and keeps an array of
 * tracks in row order so the click monitors can map a position back to a track. A click applies
 * the choice at once through SubtitleController or AudioController, and the OK button only
 * dismisses the dialog.
 */
package com.teltarix.firetv.mobile.widgets.player;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.cisco.infinitevideo.commonlib.players.LanguageTrack;
import com.cisco.infinitevideo.commonlib.players.audio.AudioController;
import com.cisco.infinitevideo.commonlib.players.subtitles.ClosedCaptionSettings;
import com.cisco.infinitevideo.commonlib.players.subtitles.MobileClosedCaptionSettings;
import com.cisco.infinitevideo.commonlib.players.subtitles.SubtitleController;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.dialog.MobileDialog;

import java.util.ArrayList;
import java.util.List;

public class MobileTrackSelectionDialog {
    private final SubtitleController subtitleController;
    private final AudioController audioController;
    private MobileDialog helper;
    private final AlertDialog dialog;
    /**
     * Loaded in setupCaptions and reused by ClosedCaptionListMonitor, so a click updates the same
     * settings object the list's checked row was taken from.
     */
    private MobileClosedCaptionSettings closedCaptionSettings;
    /**
     * Caption tracks in the order of rows 1 and up, since row 0 is the "none" entry.
     */
    private LanguageTrack[] closedCaptionTracks;
    /**
     * Audio tracks in exactly row order. Stays null when the audio tab is not added.
     */
    private LanguageTrack[] audioTracks;

    public MobileTrackSelectionDialog(Context context, SubtitleController subtitleController, AudioController audioController, DialogInterface.OnDismissListener dismissListener) {
        this.helper = new MobileDialog(context);
        this.subtitleController = subtitleController;
        this.audioController = audioController;
        AlertDialog.Builder builder = this.helper.createDialogBuilder();
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.mobile_track_selector, null);
        builder.setView(contentView);
        TabHost host = (TabHost)contentView.findViewById(R.id.TrackSelector);
        // A TabHost found with findViewById needs setup before any tab is added.
        host.setup();
        TabHost.TabSpec spec = host.newTabSpec("Captions");
        spec.setIndicator(context.getString(R.string.track_selection_dialog_caption_title));
        // The tab content is a list view id already inside the inflated layout, so no separate
        // content view is created.
        spec.setContent(R.id.caption_list_view);
        host.addTab(spec);
        this.setupCaptions(context, (ListView)contentView.findViewById(R.id.caption_list_view));
        // A single audio track offers no choice, so the tab is left out and its list is hidden.
        if(this.audioController.getAudioTracks().size() > 1) {
            spec = host.newTabSpec("Audio");
            spec.setIndicator(context.getString(R.string.track_selection_dialog_audio_title));
            spec.setContent(R.id.audio_list_view);
            host.addTab(spec);
            this.setupAudio(context, (ListView)contentView.findViewById(R.id.audio_list_view));
        } else {
            contentView.findViewById(R.id.audio_list_view).setVisibility(View.GONE);
        }

        // The title stays blank; the tab indicators carry the section names.
        builder.setTitle("");
        builder.setPositiveButton(context.getString(R.string.str_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Selections are applied as soon as a row is clicked, so OK only closes the
                // dialog.
                dialog.dismiss();
            }
        });
        this.dialog = this.helper.createDialog(builder);
        // dismissListener runs however the dialog is closed, including through OK.
        this.dialog.setOnDismissListener(dismissListener);
        // Width is capped at the maximum dialog width; the height wraps the content.
        this.dialog.getWindow().setLayout(UIUtils.getMaxDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setupCaptions(Context context, ListView listView) {
        List<LanguageTrack> languageTracks = this.subtitleController.getLanguages();
        if(languageTracks == null) {
            languageTracks = new ArrayList();
        }

        // One extra slot, because row 0 is the "none" entry and track i appears at row i + 1.
        String[] displayLanguages = new String[languageTracks.size() + 1];
        int index = 1;
        displayLanguages[0] = context.getString(R.string.none_captions);
        this.closedCaptionTracks = languageTracks.toArray(new LanguageTrack[languageTracks.size()]);

        for (LanguageTrack track : languageTracks) {
            StringBuilder sbuild = new StringBuilder(track.toString());
            // The first character is upper-cased and " [CC]" is appended. For example, a track
            // whose toString is "english" shows as "English [CC]".
            sbuild.replace(0, 1, track.toString().substring(0, 1).toUpperCase());
            sbuild.append(" [CC]");
            displayLanguages[index++] = sbuild.toString();
        }

        index = 0;
        this.closedCaptionSettings = new MobileClosedCaptionSettings();
        this.closedCaptionSettings.init(context);
        // Checked row at start: 0 when captions are disabled or no track is saved. When the saved
        // track is in the list, its index plus one, so a track at index 2 checks row 3. When it is
        // not in the list, row 1, the first track. With an empty list it stays at 0.
        if(this.closedCaptionSettings.getStatus() == ClosedCaptionSettings.STATUS.DISABLED) {
            index = 0;
        } else if(this.closedCaptionSettings.getCaptionTrack() != null && !languageTracks.isEmpty()) {
            if(languageTracks.contains(this.closedCaptionSettings.getCaptionTrack())) {
                index = languageTracks.indexOf(this.closedCaptionSettings.getCaptionTrack()) + 1;
            } else {
                index = 1;
            }
        }

        listView.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, android.R.id.text1, displayLanguages));
        // setSelection scrolls the row into view, and setItemChecked marks it in the single-choice
        // layout.
        listView.setSelection(index);
        listView.setItemChecked(index, true);
        listView.setOnItemClickListener(new ClosedCaptionListMonitor());
    }

    private void setupAudio(Context context, ListView listView) {
        List<LanguageTrack> languageTracks = this.audioController.getAudioTracks();
        if(languageTracks == null) {
            languageTracks = new ArrayList();
        }

        // There is no "none" row here, so rows and tracks share indexes.
        String[] displayLanguages = new  String[ languageTracks.size()];
        int index = 0;

        for (LanguageTrack track : languageTracks) {
            StringBuilder sbuild = new StringBuilder();
            // Each label is the audio tab title, a one-based number and the track text in
            // brackets. For example, the second track reads as the title followed by " 2 [", the
            // track text and "]".
            sbuild.append(context.getString(R.string.track_selection_dialog_audio_title)).append(" ").append(index + 1).append(" [");
            sbuild.append(track.toString()).append("]");
            displayLanguages[index++] = sbuild.toString();
        }

        // Defaults to the first row when there is no active track or it is not in the list.
        index = 0;
        LanguageTrack activeLang = this.audioController.getActiveLanguageTrack();
        if(activeLang != null && languageTracks.contains(activeLang)) {
            index = languageTracks.indexOf(activeLang);
        }

        this.audioTracks = languageTracks.toArray(new LanguageTrack[languageTracks.size()]);
        listView.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, android.R.id.text1, displayLanguages));
        listView.setSelection(index);
        listView.setItemChecked(index, true);
        listView.setOnItemClickListener(new AudioTrackListMonitor());
    }

    public void show() {
        this.dialog.show();
    }

    public void onDestroy() {
        // Only the helper is released here; the dialog itself is not dismissed.
        this.helper.onDestroy();
    }

    private class ClosedCaptionListMonitor implements  AdapterView.OnItemClickListener {
        private ClosedCaptionListMonitor() {
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row 0 turns captions off but passes the currently saved track along rather than
            // clearing it. Both branches then push the settings to the controller together with
            // the current activity.
            if(position == 0) {
                MobileTrackSelectionDialog.this.closedCaptionSettings.setStatus(ClosedCaptionSettings.STATUS.DISABLED, MobileTrackSelectionDialog.this.closedCaptionSettings.getCaptionTrack());
                MobileTrackSelectionDialog.this.subtitleController.enableCC(false);
                MobileTrackSelectionDialog.this.subtitleController.setCloseCaptionSettings(MobileTrackSelectionDialog.this.closedCaptionSettings, App.getsCurrentActivity());
            } else {
                // Shifted by one because row 0 has no track.
                LanguageTrack languageTrack = MobileTrackSelectionDialog.this.closedCaptionTracks[position - 1];
                MobileTrackSelectionDialog.this.closedCaptionSettings.setStatus(ClosedCaptionSettings.STATUS.ENABLED, languageTrack);
                MobileTrackSelectionDialog.this.subtitleController.enableCC(true);
                MobileTrackSelectionDialog.this.subtitleController.setCloseCaptionSettings(MobileTrackSelectionDialog.this.closedCaptionSettings, App.getsCurrentActivity());
            }

        }
    }

    private class AudioTrackListMonitor implements AdapterView.OnItemClickListener {
        private AudioTrackListMonitor() {
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows and audioTracks share indexes, so the position is used as is. The clicked row's
            // context is what setPreferedTrack receives.
            LanguageTrack languageTrack = MobileTrackSelectionDialog.this.audioTracks[position];
            MobileTrackSelectionDialog.this.audioController.setPreferedTrack(view.getContext(), languageTrack);
        }
    }
}
