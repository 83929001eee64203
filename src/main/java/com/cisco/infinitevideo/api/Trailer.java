package com.cisco.infinitevideo.api;

import java.util.Arrays;
import java.util.List;

/**
 * This class implements the trailer interface from a MovieClip object. 
 */
public class Trailer extends MovieClip
{
	private final MovieClip clip;

	/**
	 * Map the MovieClip object to a trailer object
	 * @param clip
	 */
	protected Trailer(MovieClip clip)
	{
		super(clip);
		this.clip = clip;
	}

	/**
	 * This method overrides the MovieClip getUrl()
	 * It uses the spotlight_video property
	 */
	@Override
	public String getUrl()
	{
		// optString gives "" when spotlight_video is absent, so this never returns null.
		return meta.optString("spotlight_video");
	}

	@Override
	public String getUrl(URL_PREFERENCE preference)
	{
		return getUrl();
	}

	@Override
	public String getUrl(URL_PREFERENCE preference, List<eStreamType> supportedTypes)
	{
		return getUrl();
	}

	@Override
	public eStreamType getStreamType()
	{
		return getStreamType(null, null);
	}

	// The stream type is derived from the url's file extension
	@Override
	public eStreamType getStreamType(URL_PREFERENCE urlPreference, List<eStreamType> supportedTypes)
	{
		// A null list means every stream type is accepted.
		if (supportedTypes == null)
			supportedTypes = Arrays.asList(eStreamType.values());

		// Example: ".../a.M3U8" gives "m3u8", which is hls when supported. A URL without a dot
		// gives "" and unknown.
		int index = getUrl().lastIndexOf(".");
		String extension;
		if (index >= 0)
			extension = getUrl().substring(index + 1).toLowerCase();
		else
			extension = "";

		if ("mp4".equals(extension) && supportedTypes.contains(eStreamType.mp4))
			return eStreamType.mp4;
		if ("m3u8".equals(extension) && supportedTypes.contains(eStreamType.hls))
			return eStreamType.hls;
		if ("ism".equals(extension) && supportedTypes.contains(eStreamType.playReadySmooth))
			return eStreamType.playReadySmooth;
		if ("mpd".equals(extension) && supportedTypes.contains(eStreamType.dash))
			return eStreamType.dash;
		return eStreamType.unknown;
	}

	@Override
	public boolean hasPreferredUrl(URL_PREFERENCE urlPreference)
	{
		// Only 1080p is ever reported as available.
		return urlPreference == URL_PREFERENCE.RES_1080p;
	}

	@Override
	public OmsObj loadStreamUrl(Channel.OnRemoteResultListener listener)
	{
		// There is no remote fetch. The listener is called synchronously with this trailer.
		listener.onResult(this, null);
		return this;
	}

	/**
	 * A trailer is not requested from the back end: it may always be played, with no ads or
	 * captions.
	 */
	@Override
	public MovieDetail getMovieDetail()
	{
		MovieDetail detail = super.getMovieDetail();
		return detail != null ? detail : new MovieDetail(new org.json.JSONObject());
	}

	public MovieClip getMovieClip()
	{
		return clip;
	}
}
