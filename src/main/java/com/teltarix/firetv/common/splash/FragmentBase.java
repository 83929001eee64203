/*
 * Drives the startup sequence behind the splash screen. onCreateView either reuses an already
 * initialized app or initializes the Channel singleton. The asynchronous result then either
 * continues to image preloading and optional pass authentication, or is routed by status code to
 * login, an error dialog or a fatal error. On success, preloadRootCategory hands off to
 * initAdobePass, then to launchHomeScreen, which holds the splash until five seconds after the
 * fragment was created before onChannelInitialized runs. onChannelInitialized finishes one-time
 * setup and calls launchNextActivity, which subclasses override to insert steps such as an ad
 * before the next screen.
 */
package com.teltarix.firetv.common.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.epg.EpgObtainer;
import com.cisco.infinitevideo.commonlib.AppHeartbeat;
import com.cisco.infinitevideo.commonlib.adobepass.AccessEnablerManager;
import com.cisco.infinitevideo.commonlib.adobepass.AdobePassClientless;
import com.cisco.infinitevideo.commonlib.facebook.FacebookEventLogger;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.utils.SystemUtils;
import com.teltarix.firetv.ADMMessageHandler;
import com.teltarix.firetv.AbstractLegacyActivity;
import com.teltarix.firetv.AbstractLegacyFragment;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;
import com.teltarix.firetv.amazon.AmazonLauncherBroadcaster;
import com.teltarix.firetv.gtv.RecommendationsService;
import com.teltarix.firetv.gtv.epg.AndroidEPGSyncService;
import com.teltarix.firetv.tv.content.TvContinueWatchingCache;
import com.squareup.picasso.Picasso;

// Initialize channel and show ads etc.
public class FragmentBase extends AbstractLegacyFragment {

	private static final String TAG = FragmentBase.class.getName();

	/**
	 * Created with the fragment so initChannel can start preloading ad HTML when App.isNfl() is
	 * true; subclasses later read its state to decide whether an ad is shown.
	 */
	protected SplashAdLoader splashAdLoader = new SplashAdLoader();

	/**
	 * Set when the fragment instance is constructed, not when its view appears; launchHomeScreen
	 * measures the five second minimum splash time from this value.
	 */
	protected long mInitialTimeStamp = System.currentTimeMillis();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
		// hide the logo
		getActivity().findViewById(R.id.logo).setVisibility(View.GONE);
		
		// Only the tablet theme on the old mobile layout shows a progress dialog here;
		// onChannelInitialized and onStop dismiss it.
		if(AppConsts.getGUITheme() == AppConsts.eGUITheme.eTablet && !App.useNewMobileLayout(getActivity())) {
			showProgress("", getString(R.string.retrieving));
		}
		// If a previous splash already finished initialization, Channel setup, image preloading,
		// pass authentication and the minimum splash delay are all bypassed.
		if (App.isIsAppInitalized()) {
			onChannelInitialized();
		} else {
			initChannel();
		}

		// mRoot must already be inflated by the subclass before this runs; FragmentSplashTV
		// assigns it before calling super.
		return mRoot;

	}

	void initChannel() {
		// The application context is captured so the listener still has a context if the fragment
		// detaches before the result arrives.
		final Context ctx = getActivity().getApplicationContext();

		Channel.OnRemoteResultListener channel_initialize_listener;

		if (App.isNfl()) {
			splashAdLoader.preloadAdsHtml(getActivity());
		}

		if (AppConsts.getGUITheme() == AppConsts.eGUITheme.eLeanbackLike) {
			RecommendationsService.purgeRecommendation(getActivity());
			// Post the first watch now recommendation
			RecommendationsService.postRecommendation(ctx);
		}

		channel_initialize_listener = new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj obj, Exception fatal) {

				// Both conditions must hold; any other result, including a success that arrives
				// with no attached activity, goes to handleInitializationFailure.
				if (OmsObj.isApiSuccess(obj) && getActivity() != null) {
					if (AppConsts.getGUITheme() == AppConsts.eGUITheme.eLeanbackLike) {
						if (App.isGoogleTV(ctx)) {
							AndroidEPGSyncService.scheduleEpgSynchronization(getActivity().getApplicationContext(), true);
						}

						if (App.isFireTV(ctx)) {
							ADMMessageHandler.admRegister(ctx);
						}
					}

					// Preload "continue watching" cache in background after user login on new amazon tv GUI
					if (Channel.getInstance().hasLoggedIn() && App.useNewTvLayout(null)) {
						TvContinueWatchingCache.getInstance().load();	
					}
					
					// preloadRootCategory ends by calling initAdobePass, which leads on to the
					// home screen, so this call is what moves the splash forward.
					preloadRootCategory();
					
					App.setupLocale(ctx);
				} else {
					handleInitializationFailure(obj, fatal);
				}
			}
		};

		// postApplicationInfo and postDeviceInfo are sent on the singleton immediately after
		// initInstance, without waiting for the listener's result.
		Channel.initInstance(AppConsts.getAppContext(), AppConsts.CHANNEL_CODE, channel_initialize_listener);
		// Channel post the application information after the initialize channel
		Channel.getInstance()
				.postApplicationInfo(AppConsts.APP_TITLE, "3.1.204");
		// Channel Post Capabilities
		// Note: Currently, this is only used for sending FireTV capabilities
		// to backend.
		if (AppConsts.getDeviceType(AppConsts.getAppContext()) == AppConsts.eDeviceType.eAmzFireTV) {
			Channel.getInstance().postDeviceInfo(AppConsts.getAmznDeviceType(), AppConsts.getOSVersion());
		}
	}

	/**
	 * Only the first item of the root category set is loaded. Its movie clip thumbnails and
	 * spotlight images with non-empty URLs are fetched into Picasso's cache without being bound to
	 * a view. initAdobePass is called right after the load starts, so prefetching runs alongside
	 * the rest of startup instead of blocking it.
	 */
	private void preloadRootCategory() {
		// Query for root categories and cache images of movie clips
		ContentSet categories = Channel.getInstance().getCategorySet(false);
		if(categories != null && categories.count() > 0) {
			// Item 0 is cast to Category; with a null or empty set no preloading happens, but
			// initAdobePass still runs.
			Category category = (Category) categories.item(0);
			category.load(new Channel.OnRemoteResultListener() {
				@Override
				public void onResult(OmsObj obj, Exception fatal) {
					// isAdded() guards the getActivity() calls below, since the load can complete
					// after the fragment was removed.
					if (isAdded()) {
						if (category.getContentSet() != null) {
							ContentSet movieClips = category.getContentSet();
							// Every item is cast to MovieClip; the content set uses thumbnail URLs
							// while the spotlight set uses spotlight URLs.
							for (int j = 0; j < movieClips.count(); j++) {
								String imageUrl = ((MovieClip)movieClips.item(j)).getThumbnailUrl();
								if (imageUrl != null && !imageUrl.isEmpty()) {
									Picasso.with(getActivity()).load(imageUrl).fetch();
								}
							}
						}
						if (category.getSpotlightSet() != null) {
							ContentSet spotlights = category.getSpotlightSet();
							for (int i = 0; i < spotlights.count(); i++) {
								String imageUrl = ((MovieClip)spotlights.item(i)).getSpotlightUrl();
								if (imageUrl != null && !imageUrl.isEmpty()) {
									Picasso.with(getActivity()).load(imageUrl).fetch();
								}
							}
						}
					}
				}
			});
		}
		initAdobePass();
	}

	/**
	 * The response's status field is parsed as an integer and its data field is taken as the
	 * message. If obj is null or status is not numeric, nStatusCode stays -1 and the default
	 * branch reports fatal. Example: status "403" with data "Blocked" shows "Blocked" and logs out
	 * on dismissal, while status "abc" logs a parse error and ends in ErrorUtils.fatalError.
	 */
	private void handleInitializationFailure(OmsObj obj, Exception fatal) {
		// Display error dialog with error string
		String sStatusCode = null;
		String errorString = null;
		int nStatusCode = -1;

		if (obj != null) {
			sStatusCode = obj.getString("status");
			Log.w(TAG, "handleInitializationFailure(): sStatusCode:" + sStatusCode);
			try {
				nStatusCode = Integer.valueOf(obj.getString("status"));
				errorString = obj.getString("data");
			}
			catch (NumberFormatException ex) {
				Log.e(TAG, "Failed to parse sStatusCode:" + sStatusCode);
			}
		}

		// 401, 402, 405 and 410 send the user to login. 403 shows the message and logs out on
		// dismissal. 426 and 451 show the message and only close. Any other code is treated as
		// fatal.
		switch (nStatusCode) {
			case 401 :
			case 402 :
			case 405 :
			case 410 :
				// Required login
				showLoginScreen();
				break;

			case 403 :
				showInitializationError(errorString, true);
				break;

			case 426 :
			case 451 :
				showInitializationError(errorString, false);
				break;

			default :
				ErrorUtils.fatalError(getActivity(), fatal);
				break;
		}
	}

	/**
	 * A null or empty message falls back to the generic fatal error text. The dialog is shown on
	 * App's current activity rather than on this fragment's. On dismissal, if logout is true and a
	 * user is logged in, the logout request completes first and the activity finishes in its
	 * callback; otherwise the activity finishes at once.
	 */
	private void showInitializationError(String errorMessage, final boolean logout) {
		if (errorMessage == null || errorMessage.isEmpty()) {
			errorMessage = getResources().getString(R.string.general_error_fatal);
		}

		// Display the error dialog
		ErrorUtils.displayError(App
									.getsCurrentActivity(), getResources().getString(R.string.str_ErrPlay_Title), errorMessage,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (Channel
												.getInstance()
												.hasLoggedIn() && logout) {
											Channel
													.getInstance()
													.logOut(getActivity(), new Channel.OnRemoteResultListener() {
														@Override
														public void onResult(OmsObj obj, Exception fatal) {
															getActivity().finish();
														}
													});
										} else { // just close the app
											getActivity().finish();
										}
									}
								});
	}

	/**
	 * When a user is logged in, logout completes before focusOnUserAccount, so the account screen
	 * opens signed out. The host activity must be an AbstractLegacyActivity for either cast to
	 * succeed.
	 */
	private void showLoginScreen() {
		// launch the account fragment for login
		if (Channel.getInstance().hasLoggedIn()) {
			// log out first
			Channel.getInstance().logOut(getActivity(), new Channel.OnRemoteResultListener() {
				@Override
				public void onResult(OmsObj obj, Exception fatal) {
					AbstractLegacyActivity activity = (AbstractLegacyActivity)getActivity();
					activity.focusOnUserAccount();
				}
			});
		} else {
			AbstractLegacyActivity activity = (AbstractLegacyActivity)getActivity();
			activity.focusOnUserAccount();
		}
	}

	// Start the AdobePass flow if needed, then launch the home screen
	protected void initAdobePass() {

		// The startup flow runs only when pass authentication is on, clientless mode is off and no
		// AccessEnablerManager instance exists yet; every other combination goes straight to
		// launchHomeScreen. A failed flow ends in a fatal error built from the
		// adobe_pass_initial_failed string.
		if (AdobePassClientless.isAdobePassAuth() && !AdobePassClientless.isAdobepassClientless()) {
			if (AccessEnablerManager.getInstance() == null) {
				// AdobePass Access Enabler sdk has not been initialized. Let's
				// start the Adobe flow here.
				App
						.getsAdobePassSdk()
						.startUpFlow(getActivity(), new AccessEnablerManager.OnAccessEventListener() {
							@Override
							public void onAccessEvent(boolean result, int opCode, Exception warn) {
								if (result) {
									launchHomeScreen();
								} else {
									ErrorUtils
											.fatalError(
														getActivity(), new Exception(
																					getActivity()
																							.getResources()
																							.getString(R.string.adobe_pass_initial_failed)));
								}
							}
						});
			} else {
				launchHomeScreen();
			}
		} else {
			launchHomeScreen();
		}
	}

	/**
	 * Holds the splash for at least five seconds, counted from mInitialTimeStamp. Example: if
	 * 1,800 ms have passed since the fragment was created, onChannelInitialized is posted 3,200 ms
	 * later; at 5,000 ms or more it runs immediately.
	 */
	protected void launchHomeScreen() {
		// ensure splash is displayed for minDelay ms
		final long minDelay = 5 * 1000L;
		final long t1 = System.currentTimeMillis();
		if (t1 - mInitialTimeStamp < minDelay) {
			long delay = minDelay - (t1 - mInitialTimeStamp);
			// new Handler() binds to the calling thread's looper, so this branch needs a thread
			// with a looper, such as the main thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					onChannelInitialized();
				}
			}, delay);
		} else {
			onChannelInitialized();
		}
	}

	/**
	 * Guarded by getActivity() because it can run from a delayed Handler post after the fragment
	 * has detached. The EPG precache uses the epg_cache_mem_mins option, or 0 when that option is
	 * absent.
	 */
	protected void onChannelInitialized() {
		if (getActivity() != null) {
			dismissProgress();
			EpgObtainer
					.getInstance(getActivity().getApplicationContext())
					.preCache(Channel.getInstance().getOptionInt("epg_cache_mem_mins", 0));

			// When checkDoLogin returns false and this method returns early, the capability
			// broadcast, the initialized flag, the heartbeat and the event logger setup below are
			// all skipped as well.
			if (Channel.getInstance().getOptionInt("show_roadblock", 0) == 1) {
				AbstractLegacyActivity activity = (AbstractLegacyActivity)getActivity();
				if (!activity.checkDoLogin()) {
					return; // already called start activity so don't start another one.
				}
			}
			AmazonLauncherBroadcaster.broadcastCapabilities(getActivity());

			// The flag keeps the heartbeat from being started again while it stays set;
			// onCreateView also checks it to bypass Channel setup.
			if (!App.isIsAppInitalized()) {
				App.setIsAppInitalized(true);
				// Start app heartbeat
				if (App.isNfl()) {
					AppHeartbeat.getInstance().start();
					AppHeartbeat.getInstance().addListener(new AppHeartbeatListener());
				}
			}
			// The event logger is initialized only for an app id that is non-null, non-empty and
			// not the literal text "null"; otherwise its static enable flag is turned off.
			if (AppConsts.getFbAppId() != null && !AppConsts.getFbAppId().isEmpty() && !"null".equals(AppConsts.getFbAppId()))
				FacebookEventLogger.init(getActivity());
			else
				FacebookEventLogger.IS_FB_INSTANCE_ENABLED = false;
			launchNextActivity();
		}
	}

	// dismiss progress on stop
	@Override
	public void onStop() {
		// Dismissing here keeps the progress dialog from outliving the visible fragment.
		dismissProgress();
		super.onStop();
	}

	/**
	 * Picks the next screen in priority order: a LOGIN or PLAY action with a data URI, then a
	 * details content URI, then the launch_to_play option, and finally the category screen. A
	 * LOGIN or PLAY intent with no data shows the deep link error, which leads to the category
	 * screen when dismissed.
	 */
	protected void launchNextActivity() {
		Intent intent = getActivity().getIntent();
		Log.d(TAG, "launchNextActivity() : intent.getAction() = " + intent.getAction());

		if ("com.teltarix.firetv.LOGIN".equals(intent.getAction()) || "com.teltarix.firetv.PLAY".equals(intent.getAction())) {
			Uri uri = intent.getData();
			Log.d(TAG, "launchNextActivity() : intent.getData() = " + uri);
			if (uri != null) {
				launchToDeepLinkedVideo(uri);
			} else {
				handleDeepLinkFailure();
			}
		} else if (getActivity().getIntent().getDataString() != null &&
						getActivity()
								.getIntent()
								.getDataString()
								.startsWith("content://com.teltarix.firetv/details/video_id/")) {
			// The whole URI is handed to App.startDetail; this branch does not parse a video id
			// itself.
			Log.d(TAG, "launchNextActivity() found uri for details deep link:" + getActivity().getIntent().getDataString());
			App.startDetail(getActivity(), getActivity().getIntent().getData(), false);
		} else if (Channel.getInstance().getOptionInt("launch_to_play", 0) == 1) {
			launchToVideo();
		} else {
			startCategoryActivity(getActivity());
		}
	}

	/**
	 * Fetches the configured launch clip and opens it by id with displayError false, so a later
	 * lookup failure falls back to the category screen without an error dialog.
	 */
	private void launchToVideo() {
		Channel.getInstance().getLaunchMoveClip(new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj obj, Exception fatal) {
				if (isAdded()) {
					if (OmsObj.isApiSuccess(obj)) {
						launchToDeepLinkedVideo(String.valueOf(((MovieClip)obj).getId()), null, false);
					} else {
						Log.e(TAG, "[launchToVideo]" + fatal);
						startCategoryActivity(getActivity());
					}
				}
			}
		});
	}

	/**
	 * Both ids are parsed from the URI; passing displayError true makes a failed lookup show the
	 * deep link error.
	 */
	private void launchToDeepLinkedVideo(Uri uri) {
		Log.d(TAG, "launchToDeepLinkedVideo(): uri = " + uri);
		final String video_id = AmazonLauncherBroadcaster.parseVideoId(uri);
		final String source_id = AmazonLauncherBroadcaster.parseSourceId(uri);
		// if this is a deep linked video, show an error on failure
		launchToDeepLinkedVideo(video_id, source_id, true);
	}

	/**
	 * Returns true only when Integer.parseInt accepts s. Null, empty text, non-numeric text and
	 * values outside the int range all give false. Example: "42" gives true, "2147483648" gives
	 * false.
	 */
	public static boolean isInteger(String s) {
		boolean isValidInteger = false;
		try {
			Integer.parseInt(s);
			isValidInteger = true;
		} catch (NumberFormatException ex) {
			// s is not an integer
		} catch (NullPointerException ex) {
			// s is null
		}
		return isValidInteger;
	}

	/**
	 * A numeric video_id is looked up directly. Otherwise a source_id is first resolved to a clip,
	 * and that clip's id is looked up again with findMovie, so both paths end in the same
	 * listener. Example: video_id "abc" with source_id "s1" takes the source path; both null shows
	 * the deep link error. A failed source lookup always shows the error, whatever displayError
	 * says.
	 */
	private void launchToDeepLinkedVideo(final String video_id, final String source_id, final boolean displayError) {
		Log.d(TAG, "launchToDeepLinkedVideo(): video_id = " + video_id + " source_id = " + source_id);

		final Channel.OnRemoteResultListener listener = new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj obj, Exception fatal) {
				if (OmsObj.isApiSuccess(obj)) {
					launchVideoActivity((MovieClip)obj);
				} else {
					// displayError chooses between the error dialog, which itself leads to the
					// category screen, and going there directly.
					if (displayError) {
						handleDeepLinkFailure();
					} else {
						startCategoryActivity(getActivity());
					}
				}
			}
		};

		if (video_id != null && isInteger(video_id)) {
			Channel.getInstance().findMovie(Integer.parseInt(video_id), listener);
		} else if (source_id != null) {
			Channel.getInstance().findMovieBySourceId(source_id, new Channel.OnRemoteResultListener() {
				@Override
				public void onResult(OmsObj obj, Exception fatal) {
					if (isAdded()) {
						if (OmsObj.isApiSuccess(obj)) {
							Channel.getInstance().findMovie(((MovieClip)obj).getId(), listener);
						} else {
							handleDeepLinkFailure();
						}
					}
				}
			});
		} else {
			Log.d(TAG, "launchToDeepLinkedVideo(): video_id & source_id = null: URI was not parsed correctly");
			handleDeepLinkFailure();
		}
	}

	public void startCategoryActivity(Activity ctx) {
		App.startCategoryActivity(ctx);
	}

	private void launchVideoActivity(MovieClip video) {
		// Episodic clips open the details screen instead of starting playback.
		if (video.isEpisodic()) {
			App.startDetail(getActivity(), video, false);
		} else {
			App.startVideo(getActivity(), video, false, false);
		}
	}

	/**
	 * The dialog has no title. Dismissing it moves on to the category screen, so a bad deep link
	 * still ends in normal navigation.
	 */
	private void handleDeepLinkFailure() {
		String msg = getString(R.string.deep_link_error);
		ErrorUtils.displayError(getActivity(), null, msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startCategoryActivity(getActivity());
			}
		});
	}

	/**
	 * Registered only when the heartbeat is first started. onRefresh does nothing. onError shows a
	 * dialog on App's current activity that offers either sign-out through the fragment tagged
	 * "Frgmt" or quitting through SystemUtils.suicide().
	 */
	private class AppHeartbeatListener implements AppHeartbeat.OnAppHeartbeatListner {
		@Override
		public void onRefresh() {
		}

		@Override
		public void onError(Exception fatal) {
			new AlertDialog
					.Builder(App.getsCurrentActivity())
					.setTitle(App.getsCurrentActivity().getResources().getString(R.string.str_ErrPlay_Title))
					.setMessage(fatal.getMessage())
					.setPositiveButton(App.getsCurrentActivity().getResources().getString(R.string.signed_out_prompt), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The tag matches the one SplashActivity uses when adding the splash
							// fragment; the current activity must hold an AbstractLegacyFragment
							// under that tag.
							AbstractLegacyFragment fb = (AbstractLegacyFragment) App.getsCurrentActivity().getFragmentManager().findFragmentByTag("Frgmt");
							fb.signOut();
						}
					})
					.setNegativeButton(App.getsCurrentActivity().getResources().getString(R.string.quit_app), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							SystemUtils.suicide();
						}
					})
					.show();
		}
	}
}
