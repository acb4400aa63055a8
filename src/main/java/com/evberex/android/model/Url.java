/*
 * Simple XML model that holds the text of a single url child element.
 */
package com.evberex.android.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Url {

    @Element private String url;

    public String getUrl() {
        return url;
    }
}
