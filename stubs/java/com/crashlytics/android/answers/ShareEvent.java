// Stand-in for com.crashlytics.android.answers.ShareEvent (Answers analytics, not rebuilt): a
// "content shared" event; the putters record their value and return the event.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShareEvent {

    private final Map<String, String> mAttributes = new LinkedHashMap<String, String>();

    public ShareEvent putContentName(String name) {
        mAttributes.put("contentName", name);
        return this;
    }

    public ShareEvent putContentType(String type) {
        mAttributes.put("contentType", type);
        return this;
    }

    public ShareEvent putContentId(String id) {
        mAttributes.put("contentId", id);
        return this;
    }

    @Override
    public String toString() {
        return "share" + mAttributes;
    }
}
