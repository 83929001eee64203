/*
 * Builds a single-choice dialog listing "none" followed by each caption language of a
 * SubtitleController, with the choice preselected from the stored closed-caption settings. Each
 * tap on an item at once writes the new status and track into the settings and pushes them to the
 * controller; OK only dismisses. Because "none" sits at position 0, shown position i maps to
 * languages[i - 1]. show and onDestroy forward to the dialog and its helper.
 */
package com.teltarix.firetv.tv.player.overlay;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import com.cisco.infinitevideo.commonlib.players.LanguageTrack;
import com.cisco.infinitevideo.commonlib.players.subtitles.ClosedCaptionSettings;
import com.cisco.infinitevideo.commonlib.players.subtitles.MobileClosedCaptionSettings;
import com.cisco.infinitevideo.commonlib.players.subtitles.SubtitleController;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.dialog.MobileDialog;

import java.util.ArrayList;
import java.util.List;

public class TVClosedCaptionDialog implements
		DialogInterface.OnClickListener {

	private final AlertDialog dialog;
	private MobileDialog helper;
	private final SubtitleController controller;
	/**
	 * Same order as the shown list, offset by one for the leading "none" entry.
	 */
	private final LanguageTrack[] languages;
	private MobileClosedCaptionSettings closedCaptionSettings;

	public TVClosedCaptionDialog(Context context, SubtitleController controller,
			DialogInterface.OnDismissListener dismissListener) {
		helper = new MobileDialog(context);
		this.controller = controller;
		AlertDialog.Builder builder = helper.createDialogBuilder();

		// A null list is treated as empty, leaving "none" as the only choice.
		List<LanguageTrack> languages = controller.getLanguages();
		if (languages == null) {
			languages = new ArrayList<>();
		}

		String[] displayLanguages = new String[languages.size() + 1];
		displayLanguages[0] = context.getString(R.string.none_captions);
		this.languages = languages.toArray(new LanguageTrack[languages.size()]);
		int index = 1;
		for (LanguageTrack language : languages) {
			// Upper-cases the first character and appends " [CC]", so a track whose text is
			// "english" shows as "English [CC]".
			StringBuilder sbuild = new StringBuilder(language.toString());
			sbuild.replace(0, 1, language.toString().substring(0, 1)
					.toUpperCase());
			sbuild.append(" [CC]");
			displayLanguages[index++] = sbuild.toString();
		}

		// Position 0 is preselected when captions are disabled, no track is stored or there are no
		// languages. A stored track in the list gives its index plus one, so the third language
		// gives 3. A stored track not in the list falls back to 1, the first language.
		int selectedIndex = 0;
		closedCaptionSettings = new MobileClosedCaptionSettings();
		// Loads the saved settings, which getStatus and getCaptionTrack read just below.
		closedCaptionSettings.init(context);
		if (closedCaptionSettings.getStatus() == ClosedCaptionSettings.STATUS.DISABLED) {

			selectedIndex = 0;

		} else if (closedCaptionSettings.getCaptionTrack() == null
				|| languages.isEmpty()) {

			selectedIndex = 0;

		} else if (languages.contains(closedCaptionSettings.getCaptionTrack())) {

			selectedIndex = languages.indexOf(closedCaptionSettings
					.getCaptionTrack()) + 1;

		} else {

			selectedIndex = 1;

		}

		builder.setTitle(context
				.getString(R.string.track_selection_dialog_caption_title));
		builder.setSingleChoiceItems(displayLanguages, selectedIndex,
                this);
		builder.setPositiveButton(context.getString(R.string.str_OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog = helper.createDialog(builder);
		dialog.setOnDismissListener(dismissListener);
		// The width is capped at the maximum dialog width once the dialog exists; the height wraps
		// its content.
		dialog.getWindow().setLayout(
				UIUtils.getMaxDialogWidth(),
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Display the current alert.
	 */
	public void show() {
		dialog.show();
	}

	/**
	 * Releases the dialog helper.
	 */
	public void onDestroy() {
        helper.onDestroy();
	}

	// ------------------ Interface Implementations -----------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.
	 * content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the shown position. Disabling keeps the stored track and marks only the status
		// as disabled.
		if (which == 0) {
			closedCaptionSettings.setStatus(ClosedCaptionSettings.STATUS.DISABLED,
					closedCaptionSettings.getCaptionTrack());
			controller.enableCC(false);
            controller.setCloseCaptionSettings(closedCaptionSettings, App.getsCurrentActivity());
        } else {
			// The minus one skips "none": which=2 selects languages[1].
			LanguageTrack lang = languages[which - 1];
			closedCaptionSettings.setStatus(ClosedCaptionSettings.STATUS.ENABLED, lang);
			controller.enableCC(true);
            controller.setCloseCaptionSettings(closedCaptionSettings, App.getsCurrentActivity());
		}
	}
}
