/*
 * Converts one transit SDK branding record into an internal object with name, date, logo link,
 * website link and text. Missing text values become "" and a missing date becomes null. toBranding
 * wraps an instance through the static factory set by setFactory.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.urbanmobility.Branding;
import com.nokia.maps.ClassRegistry;
import com.nokia.maps.IntentionFactory;

import java.util.Date;

public final class BrandingImpl {
    public static IntentionFactory<Branding, BrandingImpl> factory;

    public String name;
    public Date date;
    public String logoUrl;
    public String websiteUrl;
    public String text;

    static {
        ClassRegistry.register(com.here.android.mpa.urbanmobility.Branding.class);
    }

    /**
     * The four text fields fall back to "", so after construction only date can be null.
     */
    public BrandingImpl(com.here.transit.sdk.requests.model.BrandingData branding) {
        this.name = branding.name.orElse("");
        this.date = branding.date.orElse(null);
        this.logoUrl = branding.logoUrl.orElse("");
        this.websiteUrl = branding.websiteUrl.orElse("");
        this.text = branding.text.orElse("");
    }

    public String getName() {
        return name;
    }

    public Date getDate() {
        // Returns the stored Date itself, not a copy, so changes made through the result show up
        // in this object.
        return date;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BrandingImpl branding = (BrandingImpl) o;

        // The text fields are compared directly, relying on the constructor's "" defaults; only
        // date needs a null check.
        return name.equals(branding.name) &&
                (date != null ? date.equals(branding.date) : branding.date == null) &&
                logoUrl.equals(branding.logoUrl) &&
                websiteUrl.equals(branding.websiteUrl) &&
                text.equals(branding.text);
    }

    @Override
    public int hashCode() {
        // Uses the same field order as equals; a null date adds 0.
        int result = name.hashCode();
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + logoUrl.hashCode();
        result = 31 * result + websiteUrl.hashCode();
        result = 31 * result + text.hashCode();
        return result;
    }

    /**
     * Sets intention factory for mapping {@link com.nokia.maps.urbanmobility.BrandingImpl}
     * to {@link com.here.android.mpa.urbanmobility.Branding}.
     *
     * @param factory the {@link com.nokia.maps.IntentionFactory} instance
     */
    public static void setFactory(IntentionFactory<Branding, BrandingImpl> factory) {
        BrandingImpl.factory = factory;
    }

    /**
     * Static converter from {@link com.nokia.maps.urbanmobility.BrandingImpl} to
     * {@link com.here.android.mpa.urbanmobility.Branding}.
     *
     * @param branding the branding to be converted to the public API branding type
     * @return the converted branding
     */
    public static Branding toBranding(BrandingImpl branding) {
        // A null branding gives null; otherwise the factory's create builds the public Branding.
        return branding != null ? factory.create(branding) : null;
    }
}
