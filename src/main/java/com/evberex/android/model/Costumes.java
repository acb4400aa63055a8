/*
 * Maps a properties XML root whose url elements sit directly under it, with no list wrapper, to
 * strings.
 */
package com.evberex.android.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "properties")
public class Costumes {

    @ElementList(entry = "url", inline = true) private List<String> urls;

    public List<String> getUrls() {
        return urls;
    }

}
