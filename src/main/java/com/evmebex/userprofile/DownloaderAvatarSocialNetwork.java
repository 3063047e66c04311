package com.evmebex.userprofile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Loads the photo of the sign-in provider's account (Google, Apple) from its URL and hands the
 * image to the listener on the main thread. A failed download stays silent: the profile then
 * simply has no avatar.
 */
public class DownloaderAvatarSocialNetwork {

    private Context context;
    private DownloaderAvatarSocialnetworkListener listener;

    public DownloaderAvatarSocialNetwork(Context context, DownloaderAvatarSocialnetworkListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void startDownload(String url) {
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                listener.onAvatarSocialnetworkDownloaded(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    public interface DownloaderAvatarSocialnetworkListener {
        void onAvatarSocialnetworkDownloaded(Bitmap bitmap);
    }
}
