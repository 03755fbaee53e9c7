/*
 * Describes one navigable section: an endpoint address or class name, a content id, a display
 * title and five zone ids. Two instances are equal when url and contentId match, ignoring case,
 * which lets them act as map keys.
 */
package hu.bririlio.hir24.net;

import hu.bririlio.hir24.StaticContextApplication;

import java.io.Serializable;

public class Url implements Serializable {

	private static final long serialVersionUID = 4931790037402875826L;
	
	public String url;
	public String contentId;
	public String title;
	public int topListZoneId;
	public int bottomListZoneId;
	public int topDetailZoneId;
	public int bottomDetailZoneId;
	public int fullScreenZoneId;

	public Url () {
	}
	
	/**
	 * For sections with no content: contentId is empty and every zone id is 0.
	 */
	public Url (String url, int titleId) {
		this(url, "", StaticContextApplication.getStaticString(titleId), 0, 0, 0, 0, 0);
	}

	/**
	 * Resolves titleId to text, then delegates to the String-title constructor.
	 */
	public Url (String url, String contentId, int titleId, int topListZoneId,
			int bottomListZoneId, int topDetailZoneId, int bottomDetailZoneId,
			int fullScreenZoneId) {
		this(url, contentId, StaticContextApplication.getStaticString(titleId), topListZoneId, bottomListZoneId, topDetailZoneId, 
				bottomDetailZoneId, fullScreenZoneId);
	}

	public Url (String url, String contentId, String title, int topListZoneId,
			int bottomListZoneId, int topDetailZoneId, int bottomDetailZoneId,
			int fullScreenZoneId) {
	
		this.url = url;
		this.contentId = contentId;
		this.title = title;
		this.topListZoneId = topListZoneId;
		this.bottomListZoneId = bottomListZoneId;
		this.topDetailZoneId = topDetailZoneId;
		this.bottomDetailZoneId = bottomDetailZoneId;
		this.fullScreenZoneId = fullScreenZoneId;
	}

	@Override
	public boolean equals(Object other) {
		
		// A non-Url argument reaches super.equals, which, after the identity check above, yields
		// false.
		return (this == other) ? true
				: ((other == null) ? false : ((other instanceof Url) ? this.url
						.equalsIgnoreCase(((Url) other).url)
						&& this.contentId
								.equalsIgnoreCase(((Url) other).contentId)
						: super.equals(other)));
	}

	@Override
	public int hashCode() {
		return url.hashCode() ^ contentId.hashCode();
	}

	@Override
	public String toString() {
		return this.title + ": " + this.url + "://" + this.contentId;
	}
}
