package com.pribelio.videotomp3.videotrimmer.helpers.share;

import android.graphics.drawable.Drawable;

import java.util.Comparator;

public class ShareTarget implements Comparator<ShareTarget> {

	public Drawable icon;
	public String label;
	public boolean favorite;
	public String packageName;
	public String activityName;
	public int rank;

	@Override
	public int compare(ShareTarget lhs, ShareTarget rhs) {
		// A favorite sorts before a non-favorite. Otherwise higher rank sorts first, and equal ranks
		// fall back to label order.
		if (lhs.favorite != rhs.favorite) {
			return lhs.favorite ? -1 : 1;
		}
		if (lhs.rank > rhs.rank) {
			return -1;
		} else if (lhs.rank < rhs.rank) {
			return 1;
		} else {
            return lhs.label.compareTo(rhs.label);
		}
	}
}
