/*
 * Converts transit API link data into link objects and, through linkCreator, into the public Link
 * type. convertAll does this for a whole collection, and FareImpl uses it for its links. Absent
 * name and description become empty strings, so equality and hashing can call their methods
 * directly.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.urbanmobility.Link;
import com.here.transit.api.client.model.LinkData;
import com.nokia.maps.ClassRegistry;
import com.nokia.maps.IntentionFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A link with its name, code, description and type.
 */
public class LinkImpl {

    public String name;
    public String code;
    public String description;
    public Link.LinkType linkType;

    static {
        ClassRegistry.register(com.here.android.mpa.urbanmobility.Link.class);
    }

    public LinkImpl(final LinkData linkData) {
        name = linkData.name.orElse("");
        code = linkData.code;
        description = linkData.description.orElse("");
        // Maps the type by position, so data ordinal 2 picks the third public constant. Both enums
        // must therefore declare matching constants in the same order, and a data ordinal beyond
        // the public range throws ArrayIndexOutOfBoundsException.
        linkType = Link.LinkType.values()[linkData.linkType.ordinal()];
    }

    /**
     * Returns the link name.
     *
     * @return The link name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the link code.
     *
     * @return The link code
     */
    public String getCode() {
        return code;
    }

    /**
     * Returns the link description.
     *
     * @return The link description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the link type.
     *
     * @return The link type
     */
    public Link.LinkType getLinkType() {
        return linkType;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final LinkImpl link = (LinkImpl) o;

        // code has no default, so equals and hashCode require it to be non-null.
        return  name.equals(link.name) &&
                code.equals(link.code) &&
                description.equals(link.description) &&
                linkType==link.linkType;
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + code.hashCode();
        result = 31 * result + description.hashCode();
        result = 31 * result + linkType.hashCode();
        return result;
    }

    public static Collection<com.here.android.mpa.urbanmobility.Link> convertAll(final Collection<LinkData> linkData) {
        final Collection<com.here.android.mpa.urbanmobility.Link> links;

        // A null collection throws here. An empty one returns the shared immutable empty list
        // instead of allocating.
        if (linkData.isEmpty()) {
            links = Collections.emptyList();
        } else {
            // The list is sized to the input, so adding every converted link needs no regrowth.
            links = new ArrayList<>(linkData.size());
            for(final LinkData itemData: linkData) {
                links.add(toLink(new LinkImpl(itemData)));
            }
        }
        return links;
    }

    public static IntentionFactory<com.here.android.mpa.urbanmobility.Link, LinkImpl> linkCreator;

    public static void setLinkCreator(final IntentionFactory<com.here.android.mpa.urbanmobility.Link, LinkImpl> linkCreator) {
        LinkImpl.linkCreator = linkCreator;
    }

    public static com.here.android.mpa.urbanmobility.Link toLink(final LinkImpl link) {
        // Unless link is null, this requires linkCreator to have been set through setLinkCreator.
        return link != null ? linkCreator.create(link) : null;
    }
}
