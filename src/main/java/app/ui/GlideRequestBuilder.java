package app.ui;

import android.content.Context;
import android.graphics.Bitmap;

import k.d.a.c_2;
import k.d.a.h_2;
import k.d.a.j_2;
import k.d.a.k_2;
import k.d.a.o.e;
import k.d.a.o.f_2;
import k.d.a.o.o.c.l_2;
import k.d.a.s.a;

/**
 * Builder subclass whose overrides return this type so chained calls keep it.
 */
public class GlideRequestBuilder<TranscodeType> extends j_2 implements Cloneable {

    public GlideRequestBuilder(
            c_2 glide, k_2 requestManager,
            Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public a a(float sizeMultiplier) {
        return (GlideRequestBuilder) super.a(sizeMultiplier);
    }

    @Override
    public a b(boolean retain) {
        return (GlideRequestBuilder) super.b(retain);
    }

    @Override
    public a d() {
        return (GlideRequestBuilder) super.d();
    }

    @Override
    public a e() {
        return (GlideRequestBuilder) super.e();
    }

    @Override
    public a f() {
        return (GlideRequestBuilder) super.f();
    }

    @Override
    public a a(k.d.a.o.m.k_2 strategy) {
        return (GlideRequestBuilder) super.a(strategy);
    }

    @Override
    public a a(h_2 priority) {
        return (GlideRequestBuilder) super.a(priority);
    }

    @Override
    public a a(int resourceId) {
        return (GlideRequestBuilder) super.a(resourceId);
    }

    @Override
    public a a(boolean enabled) {
        return (GlideRequestBuilder) super.a(enabled);
    }

    @Override
    public a a(int overrideWidth, int overrideHeight) {
        return (GlideRequestBuilder) super.a(overrideWidth, overrideHeight);
    }

    @Override
    public a a(e key) {
        return (GlideRequestBuilder) super.a(key);
    }

    @Override
    public a a(f_2 option, Object value) {
        return (GlideRequestBuilder) super.a(option, value);
    }

    @Override
    public a a(Class resourceClass) {
        return (GlideRequestBuilder) super.a(resourceClass);
    }

    @Override
    public a a(l_2 strategy) {
        return (GlideRequestBuilder) super.a(strategy);
    }

    @Override
    public j_2 a_5(a options) {
        return (GlideRequestBuilder) super.a_5(options);
    }

    @Override
    public a a(a options) {
        // Delegates to the a_5 overload of the superclass, not to a.
        return (GlideRequestBuilder) super.a_5(options);
    }

    @Override
    public j_2 a(k.d.a.s.e requestListener) {
        super.a(requestListener);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder) super.clone();
    }

    @Override
    public j_2 a(Object model) {
        super.a(model);
        return this;
    }

    @Override
    public j_2 a(Bitmap bitmap) {
        return (GlideRequestBuilder) super.a(bitmap);
    }

    @Override
    public j_2 a(String string) {
        super.a(string);
        return this;
    }

    @Override
    public a a(k.d.a.o.k_2 transformation) {
        return (GlideRequestBuilder) a(transformation, true);
    }

    /**
     * Placeholder resource by id, keeping this builder type.
     */
    public GlideRequestBuilder<TranscodeType> placeholder(int id) {
        return (GlideRequestBuilder) super.a(id);
    }
}
