package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import k.d.a.c_2;
import k.d.a.j_2;
import k.d.a.k_2;
import k.d.a.p.h_2;
import k.d.a.p.m_2;
import k.d.a.s.f_2;

/**
 * Request manager that hands out GlideRequestBuilder instances so calls keep the builder type.
 */
public class GlideRequestManager extends k_2 {

    public GlideRequestManager(c_2 glide, h_2 lifecycle,
            m_2 requestManagerTreeNode,
            Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    public j_2 a(Class resourceClass) {
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    public j_2 b() {
        return (GlideRequestBuilder) super.b();
    }

    @Override
    public j_2 c() {
        return (GlideRequestBuilder) super.c();
    }

    @Override
    public void a(f_2 requestOptions) {
        // Options not already of the custom options type are wrapped in a new GlideOptions first.
        if (requestOptions instanceof GlideOptions) {
            super.a(requestOptions);
        } else {
            super.a(new GlideOptions().a(requestOptions));
        }
    }

    public GlideRequestBuilder<Drawable> loadBitmap(Bitmap the_bitmap) {
        return (GlideRequestBuilder) c().a(the_bitmap);
    }

    public GlideRequestBuilder<Drawable> loadString(String url) {
        return (GlideRequestBuilder) c().a(url);
    }
}
