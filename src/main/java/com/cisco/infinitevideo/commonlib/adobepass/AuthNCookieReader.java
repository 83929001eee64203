package com.cisco.infinitevideo.commonlib.adobepass;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the authentication (authN) tokens that the AccessEnabler keeps in its storage file
 * (.adobepassdb_3 on external storage, the file that AccessEnablerManager.clearStorageAll empties):
 * a map from requestor id to token. Each entry gives two nodes, the requestor id and then its
 * token, whose JSON starts with {"data".
 */
public class AuthNCookieReader {

	private static final String TAG = AuthNCookieReader.class.getSimpleName();
	private static final String STORAGE_FILE = ".adobepassdb_3";

	public static class TreeNode {
		private final String mLabel;

		TreeNode(String label) {
			mLabel = label;
		}

		public String getLabel() {
			return mLabel;
		}
	}

	/**
	 * An empty list when nothing is stored or the file cannot be read.
	 */
	public List<TreeNode> readCookie(Context ctx) {
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		File file = new File(Environment.getExternalStorageDirectory(), STORAGE_FILE);
		if (!file.exists()) {
			return nodes;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) in.readObject()).entrySet()) {
					nodes.add(new TreeNode(String.valueOf(entry.getKey())));
					nodes.add(new TreeNode(String.valueOf(entry.getValue())));
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "readCookie() error", e);
		}
		return nodes;
	}
}
