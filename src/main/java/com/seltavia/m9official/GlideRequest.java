/*
 * Gives GlideRequests a builder type of its own that adds no options. The package-private
 * constructor hands Glide, the request manager, the result class and the context straight to
 * RequestBuilder, so only code in this package creates one.
 */
package com.seltavia.m9official;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * What Glide's annotation processor writes for the app's Glide module, by hand (the processor
 * can't run here), with only what GlideRequests calls.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
                 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
}
