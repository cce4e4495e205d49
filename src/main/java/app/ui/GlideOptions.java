/*
 * Narrows Glide's RequestOptions so that every chained option call returns GlideOptions instead of
 * the base type. Each override forwards to the superclass and casts its result. The casts hold
 * only while the superclass returns this object or a copy of the same runtime class.
 * GlideRequestManager.setRequestOptions uses apply to turn plain RequestOptions into this type.
 */
package app.ui;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideOptions extends RequestOptions implements Cloneable {

    @Override
    public GlideOptions useAnimationPool(boolean retain) {
        return (GlideOptions) super.useAnimationPool(retain);
    }

    @Override
    public GlideOptions lock() {
        // Locks through the superclass, then returns this directly rather than the superclass's
        // result as the other overrides do.
        super.lock();
        return this;
    }

    @Override
    public GlideOptions clone() {
        // The cast requires the superclass clone to keep the runtime class; otherwise callers
        // would get a ClassCastException here.
        return (GlideOptions) super.clone();
    }

    @Override
    public GlideOptions optionalCenterCrop() {
        // The three optional* scaling overrides below only narrow the return type. The scaling
        // itself is the superclass's.
        return (GlideOptions) super.optionalCenterCrop();
    }

    @Override
    public GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @Override
    public GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @Override
    public GlideOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideOptions priority(Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @Override
    public GlideOptions placeholder(int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    @Override
    public GlideOptions skipMemoryCache(boolean enabled) {
        return (GlideOptions) super.skipMemoryCache(enabled);
    }

    @Override
    public GlideOptions override(int overrideWidth, int overrideHeight) {
        return (GlideOptions) super.override(overrideWidth, overrideHeight);
    }

    @Override
    public GlideOptions signature(Key key) {
        return (GlideOptions) super.signature(key);
    }

    /**
     * The type parameter ties the option's value type to its key, so a mismatched value is
     * rejected at compile time.
     */
    @Override
    public <Y> GlideOptions set(com.bumptech.glide.load.Option<Y> option, Y value) {
        return (GlideOptions) super.set(option, value);
    }

    @Override
    public GlideOptions decode(Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @Override
    public GlideOptions downsample(DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @Override
    public GlideOptions apply(BaseRequestOptions<?> options) {
        // new GlideOptions().apply(other) is how GlideRequestManager copies plain options into
        // this subtype, so this override must keep returning GlideOptions.
        return (GlideOptions) super.apply(options);
    }

    @Override
    public GlideOptions autoClone() {
        // Narrowed like the others, so an auto-cloned chain still returns GlideOptions.
        return (GlideOptions) super.autoClone();
    }

    @Override
    public GlideOptions transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        // Only Bitmap transformations are accepted here, matching the superclass signature being
        // narrowed.
        return (GlideOptions) super.transform(transformation);
    }
}
