package app.ui;

import k.d.a.h_2;
import k.d.a.o.e;
import k.d.a.o.m.k_2;
import k.d.a.o.o.c.l_2;
import k.d.a.s.a;
import k.d.a.s.f_2;

/**
 * Options subclass whose overrides return this type so chained calls keep it.
 */
public final class GlideOptions extends f_2 implements Cloneable {

    @Override
    public a b(boolean retain) {
        return (GlideOptions) super.b(retain);
    }

    @Override
    public a c() {
        // Sets the flag and returns this directly, without the superclass call used by the other
        // overrides.
        t = true;
        return this;
    }

    @Override
    public a clone() {
        return (GlideOptions) super.clone();
    }

    @Override
    public a d() {
        return (GlideOptions) super.d();
    }

    @Override
    public a e() {
        return (GlideOptions) super.e();
    }

    @Override
    public a f() {
        return (GlideOptions) super.f();
    }

    @Override
    public a a(float sizeMultiplier) {
        return (GlideOptions) super.a(sizeMultiplier);
    }

    @Override
    public a a(k_2 strategy) {
        return (GlideOptions) super.a(strategy);
    }

    @Override
    public a a(h_2 priority) {
        return (GlideOptions) super.a(priority);
    }

    @Override
    public a a(int resourceId) {
        return (GlideOptions) super.a(resourceId);
    }

    @Override
    public a a(boolean enabled) {
        return (GlideOptions) super.a(enabled);
    }

    @Override
    public a a(int overrideWidth, int overrideHeight) {
        return (GlideOptions) super.a(overrideWidth, overrideHeight);
    }

    @Override
    public a a(e key) {
        return (GlideOptions) super.a(key);
    }

    @Override
    public a a(k.d.a.o.f_2 option, Object value) {
        return (GlideOptions) super.a(option, value);
    }

    @Override
    public a a(Class resourceClass) {
        return (GlideOptions) super.a(resourceClass);
    }

    @Override
    public a a(l_2 strategy) {
        return (GlideOptions) super.a(strategy);
    }

    @Override
    public GlideOptions a(a<?> options) {
        return (GlideOptions) super.a(options);
    }

    @Override
    public a a() {
        return (GlideOptions) super.a();
    }

    @Override
    public a a(k.d.a.o.k_2 transformation) {
        return (GlideOptions) a(transformation, true);
    }
}
