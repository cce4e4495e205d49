/*
 * Makes Glide requests produce GlideRequestBuilder and keeps default options as GlideOptions. as
 * constructs the builder directly. The casts in asBitmap and asDrawable rely on the superclass
 * building those through as. loadBitmap and loadString are shortcuts that load a model into a
 * Drawable request.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequestManager extends RequestManager {

    public GlideRequestManager(Glide glide, Lifecycle lifecycle,
            RequestManagerTreeNode requestManagerTreeNode,
            Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Uses the inherited glide and context fields, so every typed request is bound to this
        // manager.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public void setRequestOptions(RequestOptions requestOptions) {
        if (requestOptions instanceof GlideOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            // A plain RequestOptions is copied into a fresh GlideOptions via apply, so options set
            // through this method are stored as GlideOptions.
            super.setRequestOptions(new GlideOptions().apply(requestOptions));
        }
    }

    public GlideRequestBuilder<Drawable> loadBitmap(Bitmap the_bitmap) {
        // The result is a Drawable request even though the source is a Bitmap.
        return (GlideRequestBuilder<Drawable>) asDrawable().load(the_bitmap);
    }

    public GlideRequestBuilder<Drawable> loadString(String url) {
        return (GlideRequestBuilder<Drawable>) asDrawable().load(url);
    }
}
