/*
 * Glide request manager whose builders are AppRequestBuilder, so request chains started from it
 * keep the app-typed methods. Builders are created in as(), and asBitmap, asDrawable and load cast
 * builders that the superclass obtains through as(). setRequestOptions makes the stored default
 * options an AppRequestOptions.
 */
package com.pribelio.videotomp3.videotrimmer.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestManager extends RequestManager {

    public AppRequestManager(
            @NonNull Glide glide,
            @NonNull Lifecycle lifecycle,
            @NonNull RequestManagerTreeNode treeNode,
            @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(
            @NonNull Class<ResourceType> resourceClass) {
        // Combines the glide and context fields of the superclass with this manager.
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        // The cast holds because the superclass gets its builder from the overridden as().
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<Drawable> load(@Nullable String string) {
        return (AppRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {
        if (!(options instanceof AppRequestOptions)) {
            // Copies plain options into a fresh AppRequestOptions. For example, a RequestOptions
            // holding centerCrop becomes an AppRequestOptions holding centerCrop. Options that
            // already have the app type are stored unchanged.
            options = new AppRequestOptions().apply(options);
        }
        super.setRequestOptions(options);

    }
}
