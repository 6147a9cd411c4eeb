/*
 * Lists the activities that accept ACTION_SEND for a MIME type as sorted ShareTarget entries, then
 * shares files straight to the one picked. The targets returned by getShareTargets carry the
 * package and activity names that share later puts into an explicit intent. The two calls are
 * therefore used in that order, with the same mime.
 */
package com.pribelio.videotomp3.videotrimmer.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.pribelio.videotomp3.videotrimmer.helpers.share.ShareTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The apps that can receive a share of a MIME type, and sharing files to one of them.
 */
public class ShareType {

    private static final String AUTHORITY = "com.pribelio.videotomp3.videotrimmer.fileprovider";

    /**
     * Each ResolveInfo from queryIntentActivities becomes one ShareTarget holding its icon, label
     * and component names; when nothing matches, the result is an empty list.
     */
    public static ArrayList<ShareTarget> getShareTargets(Context context, String mime) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime);
        ArrayList<ShareTarget> targets = new ArrayList<>();
        for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
            ShareTarget target = new ShareTarget();
            target.icon = info.loadIcon(packageManager);
            target.label = String.valueOf(info.loadLabel(packageManager));
            target.packageName = info.activityInfo.packageName;
            target.activityName = info.activityInfo.name;
            targets.add(target);
        }
        // A new ShareTarget serves as the Comparator, so the order is whatever ShareTarget's
        // compare defines.
        Collections.sort(targets, new ShareTarget());
        return targets;
    }

    /**
     * Sends the files to the target's activity through FileProvider Uris it may read.
     */
    public static void share(Context context, ShareTarget target, ArrayList<String> paths, String mime) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            // FileProvider.getUriForFile throws IllegalArgumentException for a file outside the
            // paths configured for AUTHORITY.
            uris.add(FileProvider.getUriForFile(context, AUTHORITY, new File(path)));
        }
        Intent intent;
        // Two or more files go under ACTION_SEND_MULTIPLE as an ArrayList extra, and exactly one
        // goes as a single Uri; an empty paths list makes uris.get(0) throw
        // IndexOutOfBoundsException.
        if (uris.size() > 1) {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        intent.setType(mime);
        intent.setComponent(new ComponentName(target.packageName, target.activityName));
        // The read grant lets the receiver open the content Uris, and FLAG_ACTIVITY_NEW_TASK is
        // needed when context is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static class ShareMediaType {
        public static final String TYPE_AUDIO = "audio/*";
        public static final String TYPE_VIDEO = "video/*";
    }
}
