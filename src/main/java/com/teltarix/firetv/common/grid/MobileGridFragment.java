/*
 * Builds the phone guide from two RecyclerViews, a channel column and a programme grid, that share
 * one VerticalScrollSyncronizer so scrolling either one moves the other. onCreateView wires up the
 * lists, the day spinner and the fast scroller, draws today's span, then asks EpgObtainer for the
 * channel map, which fills mChannels. Both adapters index that one list by position, so row N of
 * each column shows the same channel. Picking a day calls showDay, which resets mFrom and mTo,
 * rebuilds the time header and swaps in a new ProgramAdapter whose rows fetch their programmes
 * when bound.
 */
package com.teltarix.firetv.common.grid;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgObtainer;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.teltarix.firetv.AbstractMobileFragment;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;

/**
 * The phone's programme guide (system category 8): a day picker over the channel column and the
 * programme grid of the chosen day (today from the current half hour), kept scrolled together,
 * with the fast scroller. The programme on air is highlighted; a tap plays its channel, a later
 * programme shows its details, and a span without programmes plays the channel.
 */
public class MobileGridFragment extends AbstractMobileFragment {

	/**
	 * Passed to DayOfWeekAdapter with today's date to build the day picker.
	 */
	private static final int DAYS = 7;
	/**
	 * Width of each time-header slot, and the step to which today's start is rounded down.
	 */
	private static final long HALF_HOUR_MS = 30 * 60 * 1000L;

	/**
	 * Read by both adapters, so both columns list the same channels in the same order.
	 */
	private final List<EpgChannel> mChannels = new ArrayList<>();
	/**
	 * Both lists observe this; it is a field and outlives each view, so onDestroyView removes its
	 * observers.
	 */
	private final VerticalScrollSyncronizer mSyncronizer = new VerticalScrollSyncronizer();
	/**
	 * Null once the view is destroyed; the asynchronous EPG callbacks check it before touching
	 * views.
	 */
	private View mRoot;
	private DayOfWeekAdapter mDays;
	/**
	 * Start and end of the shown span in epoch milliseconds; mTo is the first midnight after
	 * mFrom.
	 */
	private long mFrom;
	private long mTo;

	public static Fragment create(Category category) {
		MobileGridFragment fragment = new MobileGridFragment();
		Bundle args = new Bundle();
		args.putParcelable("category", category);
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.mobile_grid_fragment, container, false);
		mRoot.setBackgroundColor(UIUtils.getGridColorPrimary());
		VerticalSyncableScrollView channels = (VerticalSyncableScrollView) mRoot.findViewById(R.id.mobile_grid_channels);
		VerticalSyncableScrollView programs = (VerticalSyncableScrollView) mRoot.findViewById(R.id.mobile_grid_programs);
		channels.setLayoutManager(new LinearLayoutManager(getContext()));
		programs.setLayoutManager(new LinearLayoutManager(getContext()));
		channels.setAdapter(new ChannelAdapter());
		channels.setSyncronizer(mSyncronizer);
		programs.setSyncronizer(mSyncronizer);
		((FastScroller) mRoot.findViewById(R.id.mobile_grid_fast_scroller)).setRecyclerView(channels, mSyncronizer, programs);

		// One timestamp feeds both the day picker and the first showDay, so they agree on which
		// day is today.
		long now = System.currentTimeMillis();
		mDays = new DayOfWeekAdapter(getContext(), new Date(now), DAYS);
		Spinner picker = (Spinner) mRoot.findViewById(R.id.mobile_grid_day_picker);
		picker.setAdapter(mDays);
		picker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The adapter learns of the choice before the grid is redrawn for the chosen
				// item's date.
				mDays.selectPosition(position);
				showDay(mDays.getItemAtPosition(position).getDateTime());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Today is drawn before any channels arrive; the grid stays empty until mChannels is
		// filled.
		showDay(new Date(now));

		EpgObtainer.getInstance(getContext()).getEpgChannels(new EpgObtainer.EpgObtainerListener() {
			@Override
			public void onChannelMapAvailable(SortedSet<EpgChannel> channelMap) {
				// The map can arrive after the view is gone; a null mRoot then skips the update.
				if (mRoot != null) {
					// Refilled in place because both adapters read this list directly, and both
					// are notified so their row counts stay equal.
					mChannels.clear();
					mChannels.addAll(channelMap);
					channelList().getAdapter().notifyDataSetChanged();
					programList().getAdapter().notifyDataSetChanged();
				}
			}

			@Override
			public void onProgramsAvailable(EpgChannel channel, SortedSet<EpgProgram> programs) {
			}
		}, false);
		return mRoot;
	}

	@Override
	public void onDestroyView() {
		// Without this, the next onCreateView would add fresh lists while the old, detached ones
		// still followed every scroll.
		mSyncronizer.deleteObservers();
		mRoot = null;
		super.onDestroyView();
	}

	/**
	 * Looked up on each call, so this works only while mRoot is set.
	 */
	private VerticalSyncableScrollView channelList() {
		return (VerticalSyncableScrollView) mRoot.findViewById(R.id.mobile_grid_channels);
	}

	private VerticalSyncableScrollView programList() {
		return (VerticalSyncableScrollView) mRoot.findViewById(R.id.mobile_grid_programs);
	}

	/**
	 * Pixels per minute. Integer division drops any remainder: a 100-pixel slot gives 6 pixels a
	 * minute.
	 */
	private static int minuteWidth() {
		return UIUtils.get15MinuteGridTimeslotSize() / 15;
	}

	/**
	 * The day's programmes: today from the current half hour, another day from its midnight, to
	 * the day's end.
	 */
	private void showDay(Date day) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(day);
		// Today starts at the half hour just passed: at 14:47:10, subtracting the time modulo 30
		// minutes gives 14:30:00. The modulo works on epoch milliseconds, so it aligns to UTC half
		// hours.
		if (DayOfWeekItem.isSameDay(day, new Date())) {
			mFrom = day.getTime() - day.getTime() % HALF_HOUR_MS;
		} else {
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			mFrom = calendar.getTimeInMillis();
		}
		// In both cases mFrom already has zero seconds and milliseconds, so setting the hour and
		// minute gives the next midnight exactly.
		calendar.setTimeInMillis(mFrom);
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		mTo = calendar.getTimeInMillis();

		LinearLayout times = (LinearLayout) mRoot.findViewById(R.id.mobile_grid_times);
		times.removeAllViews();
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
		// One label per half hour. The last label is cut short if the span does not end on a slot
		// boundary, and its width is minutes times minuteWidth, for example 30 × 6 = 180 pixels.
		for (long t = mFrom; t < mTo; t += HALF_HOUR_MS) {
			TextView time = new TextView(getContext());
			time.setText(format.format(new Date(t)));
			time.setTextColor(UIUtils.getGridTextSecondayColor());
			time.setGravity(Gravity.CENTER_VERTICAL);
			time.setPadding(8, 0, 0, 0);
			times.addView(time, new LinearLayout.LayoutParams((int) (Math.min(HALF_HOUR_MS, mTo - t) / 60000 * minuteWidth()),
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// A new adapter instead of a refresh, so results still arriving for the old day fail the
		// adapter check in onProgramsAvailable.
		programList().setAdapter(new ProgramAdapter(mFrom, mTo));
		// A new adapter starts at the top: the programmes take the channel column's place again.
		programList().getLayoutManager().onRestoreInstanceState(channelList().getLayoutManager().onSaveInstanceState());
		// Returns mobile_grid_scroll to its origin, so the new span is shown from its first slot.
		mRoot.findViewById(R.id.mobile_grid_scroll).scrollTo(0, 0);
	}

	/**
	 * Shared by both columns: up to two lines, cut with an ellipsis at the end.
	 */
	private static TextView cell(ViewGroup parent) {
		TextView text = new TextView(parent.getContext());
		text.setTextColor(UIUtils.getCardTextColor());
		text.setSingleLine(false);
		text.setMaxLines(2);
		text.setEllipsize(TextUtils.TruncateAt.END);
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setPadding(12, 0, 12, 0);
		return text;
	}

	/**
	 * Every row in both columns gets the same height, which keeps the two aligned as they scroll
	 * together.
	 */
	private static RecyclerView.LayoutParams rowParams(int width) {
		return new RecyclerView.LayoutParams(width, (int) UIUtils.getGridChannelCellHeight());
	}

	/**
	 * The channel column: number and name.
	 */
	private class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			TextView text = cell(parent);
			text.setLayoutParams(rowParams(ViewGroup.LayoutParams.MATCH_PARENT));
			text.setBackgroundColor(UIUtils.getGridSecondayColor());
			return new RecyclerView.ViewHolder(text) {
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			EpgChannel channel = mChannels.get(position);
			((TextView) holder.itemView).setText(channel.getChannelNumber() + "  " + channel.getTitle());
		}

		@Override
		public int getItemCount() {
			return mChannels.size();
		}
	}

	/**
	 * One row of programme cells a channel, loaded when the row is bound.
	 */
	private class ProgramAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		/**
		 * The span this adapter was built for; cells and fillers are clipped to it.
		 */
		private final long mStart;
		private final long mEnd;

		ProgramAdapter(long start, long end) {
			mStart = start;
			mEnd = end;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LinearLayout row = new LinearLayout(parent.getContext());
			// A row spans the whole day shown: from 14:30 to midnight is 570 minutes, so at 6
			// pixels a minute it is 3420 pixels wide.
			row.setLayoutParams(rowParams((int) ((mEnd - mStart) / 60000 * minuteWidth())));
			return new RecyclerView.ViewHolder(row) {
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final LinearLayout row = (LinearLayout) holder.itemView;
			final EpgChannel channel = mChannels.get(position);
			// Cleared at once so a recycled row does not keep another channel's cells, then tagged
			// so the late result can tell whether the row was rebound in the meantime.
			row.removeAllViews();
			row.setTag(channel);
			EpgObtainer.getInstance(getContext()).getPrograms(channel, mStart, mEnd, new EpgObtainer.EpgObtainerListener() {
				@Override
				public void onChannelMapAvailable(SortedSet<EpgChannel> channels) {
				}

				@Override
				public void onProgramsAvailable(EpgChannel loaded, SortedSet<EpgProgram> programs) {
					// The result is applied only if the row still shows this channel, the view
					// still exists and this adapter still backs the grid; recycling or a day
					// change makes it stale.
					if (row.getTag() == channel && mRoot != null && programList().getAdapter() == ProgramAdapter.this) {
						fill(row, channel, programs);
					}
				}
			});
		}

		/**
		 * A cell per programme, cut to the shown span, and a filler for each span without one.
		 */
		private void fill(LinearLayout row, EpgChannel channel, SortedSet<EpgProgram> programs) {
			row.removeAllViews();
			Date now = new Date();
			// The point up to which the row is already covered.
			long at = mStart;
			for (EpgProgram program : programs) {
				long start = Math.max(program.startTime(), mStart);
				long stop = Math.min(program.stopTime(), mEnd);
				// A gap before the programme gets a filler: with at at 15:00 and a programme
				// starting at 15:30, the filler spans 15:00 to 15:30.
				if (start > at) {
					filler(row, channel, at, start);
				}
				// A programme wholly outside the span gives stop ≤ start and is skipped without
				// moving at.
				if (stop > start) {
					ProgramViewHolder cell = new ProgramViewHolder(cell(row), MobileGridFragment.this);
					cell.update(program, start, stop);
					row.addView(cell.itemView);
					cell.select(cell.isAiringDuringTimeWindow(now), false, true);
					at = stop;
				}
			}
			// Covers the tail after the last programme, or the whole span when no programme was
			// drawn.
			if (at < mEnd) {
				filler(row, channel, at, mEnd);
			}
		}

		private void filler(LinearLayout row, EpgChannel channel, long start, long end) {
			DummyGridItemViewHolder filler = new DummyGridItemViewHolder(channel, new View(row.getContext()), MobileGridFragment.this);
			filler.update(new Date(start), new Date(end));
			row.addView(filler.itemView);
		}

		@Override
		public int getItemCount() {
			return mChannels.size();
		}
	}

	/**
	 * A programme's cell: its title and time, as wide as the part of it shown. The one on air
	 * plays its channel, another shows its details.
	 */
	static class ProgramViewHolder extends AbstractGridViewHolder implements View.OnClickListener {

		private EpgProgram mProgram;

		ProgramViewHolder(TextView view, MovieClipClickHandler clipClickHandler) {
			super(view, clipClickHandler);
			view.setOnClickListener(this);
		}

		void update(EpgProgram program, long start, long stop) {
			mProgram = program;
			// The full times, not the clipped ones, go into the label and the on-air test; only
			// the width uses start and stop.
			startTime = program.startTime();
			endTime = program.stopTime();
			SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
			((TextView) itemView).setText(program.getTitle() + "\n" + format.format(new Date(startTime)) + " - " + format.format(new Date(endTime)));
			// The width comes from the clipped span: a programme that starts at 14:00 but is shown
			// from 14:30 to 15:00 is 30 × 6 = 180 pixels wide.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) ((stop - start) / 60000 * minuteWidth()),
					ViewGroup.LayoutParams.MATCH_PARENT);
			itemView.setLayoutParams(params);
		}

		@Override
		public void onClick(View v) {
			// The test runs at tap time, so a programme that started after the row was drawn plays
			// instead of showing details.
			clipClickHandler.onMovieClipClicked(mProgram, isAiringDuringTimeWindow(new Date())
					? MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN : MovieClipClickHandler.ACTION.DETAILS);
		}
	}
}
