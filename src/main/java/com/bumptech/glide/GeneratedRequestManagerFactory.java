/*
 * Supplies Glide's RequestManagerRetriever with a factory whose build passes its four arguments
 * straight to AppRequestManager, so every request manager it makes is of that type.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.pribelio.videotomp3.videotrimmer.glide.AppRequestManager;

/**
 * Hand-written in place of Glide's generated code: makes Glide.with(...) return AppRequestManager.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    @NonNull
    public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
            @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        // A new instance on each call, with the arguments in the same order.
        return new AppRequestManager(glide, lifecycle, treeNode, context);
    }
}
