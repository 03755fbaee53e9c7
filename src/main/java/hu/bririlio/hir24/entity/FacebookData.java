/*
 * Holds an article's Facebook comment and share counts and the time they were last requested.
 */
package hu.bririlio.hir24.entity;

import hu.bririlio.hir24.util.Utils;

public class FacebookData extends Entity {
    private static final long serialVersionUID = 3049668210072101082L;

    public int comments;
    public int shares;
    public long lastRequest;
    
    public FacebookData() {
    }

    @Override
    public void updateData(final Entity entity) {
        final FacebookData data = (FacebookData) entity;

        // A null source changes nothing, and lastRequest is never copied.
        if (data != null) {
            comments = data.comments;
            shares = data.shares;
        }
    }

    /**
     * Too old once more milliseconds than Utils.TIMES[4] have passed since lastRequest, while an
     * exactly equal gap still counts as fresh.
     */
    public boolean isTooOld() {
        final long todayStamp = System.currentTimeMillis();

        return (todayStamp - lastRequest) > Utils.TIMES[4];
    }
}
