package com.cisco.infinitevideo.commonlib.adobepass;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the authentication (authN) tokens that the AccessEnabler keeps.
 */
public class AuthNCookieReader {

	public static class TreeNode {
		public String getLabel() {
			return null;
		}
	}

	public List<TreeNode> readCookie(Context ctx) {
		return new ArrayList<TreeNode>();
	}
}
