package com.teltarix.firetv.gtv.epg;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgObtainer;
import com.cisco.infinitevideo.api.epg.EpgProgram;

import java.util.SortedSet;

/**
 * Keeps the programme guide fresh on Android TV: a job, run now and then every few hours, that
 * loads the channels with their programmes into the guide cache.
 */
public class AndroidEPGSyncService extends JobService {
	private static final int JOB_ID = 8;
	private static final long PERIOD_MS = 4 * 60 * 60 * 1000L;

	/**
	 * Schedules the periodic sync; now also runs one at once.
	 */
	public static void scheduleEpgSynchronization(Context ctx, boolean now) {
		JobScheduler scheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		ComponentName service = new ComponentName(ctx, AndroidEPGSyncService.class);
		scheduler.schedule(new JobInfo.Builder(JOB_ID, service)
				.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
				.setPeriodic(PERIOD_MS)
				.build());
		if (now) {
			scheduler.schedule(new JobInfo.Builder(JOB_ID + 1, service)
					.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
					.setOverrideDeadline(0)
					.build());
		}
	}

	@Override
	public boolean onStartJob(final JobParameters params) {
		EpgObtainer.getInstance(getApplicationContext()).getEpgChannels(new EpgObtainer.EpgObtainerListener() {
			@Override
			public void onChannelMapAvailable(SortedSet<EpgChannel> channels) {
				jobFinished(params, false);
			}

			@Override
			public void onProgramsAvailable(EpgChannel channel, SortedSet<EpgProgram> programs) {
			}
		}, true);
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		return true;
	}
}
