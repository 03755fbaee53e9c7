// Stand-in for com.crashlytics.android.answers.ContentViewEvent (Answers analytics, not rebuilt):
// a "content viewed" event; the putters record their value and return the event.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContentViewEvent {

    private final Map<String, String> mAttributes = new LinkedHashMap<String, String>();

    public ContentViewEvent putContentName(String name) {
        mAttributes.put("contentName", name);
        return this;
    }

    public ContentViewEvent putContentType(String type) {
        mAttributes.put("contentType", type);
        return this;
    }

    public ContentViewEvent putContentId(String id) {
        mAttributes.put("contentId", id);
        return this;
    }

    @Override
    public String toString() {
        return "contentView" + mAttributes;
    }
}
