/*
 * Holds one ad's id, content, expiry, load time, type and subtype as mutable fields. Every field
 * starts as an empty string or a sentinel number, so the getters of a fresh object return no
 * nulls. isComplete logs the fields and accepts the ad only when id, content and type are
 * non-blank after trimming and an expiry has been set.
 */
package cn.domob.android.ads;

class AdData {
    private static AdLogger log = new AdLogger(AdData.class
            .getSimpleName());

    private String       adId;
    private String       content;
    private long         adExpire;
    private long         loadTime;
    private String       adType;
    private String       adSubType;

    public AdData() {
        super();

        this.adId = "";
        this.content = "";
        // Long.MAX_VALUE means no expiry has been set, and isComplete rejects it, so a caller must
        // call setAdExpire with any other value before the ad counts as complete.
        this.adExpire = Long.MAX_VALUE;
        // -1 means no load time has been recorded yet.
        this.loadTime = -1;
        this.adType = "";
        this.adSubType = "";
    }

    protected String getAdSubType() {
        return adSubType;
    }

    public void setAdExpire(long adExpire) {
        this.adExpire = adExpire;
    }

    protected void setAdSubType(String adSubType) {
        this.adSubType = adSubType;
    }

    public String getAdId() {
        return this.adId;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getAdExpire() {
        return this.adExpire;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public long getLoadTime() {
        return loadTime;
    }

    // Always reports the ad as incomplete.
    @Deprecated
    protected boolean isCompleteLegacy(String adSubType) {

        if (this.adId.trim().equals("")) {
            return false;
        }

        if (this.content.trim().equals("")) {
            return false;
        }

        if (this.adExpire == Long.MAX_VALUE) {
            return false;
        }

        if (this.adType.trim().equals("")) {
            return false;
        }

        return false;
    }

    public String getAdType() {
        return adType;
    }

    /**
     * Checks run in order and return false at the first failure; adSubType is not checked. Id,
     * content and type must not be null here, since trim is called on each and would throw
     * NullPointerException.
     */
    protected boolean isComplete() {
        log.verbose("id=" + adId + " content=" + content + " adExpire=" + adExpire
                + " adType=" + adType);

        if (this.adId.trim().equals("")) {
            return false;
        }

        if (this.content.trim().equals("")) {
            return false;
        }

        if (this.adExpire == Long.MAX_VALUE) {
            return false;
        }

        if (this.adType.trim().equals("")) {
            return false;
        }

        return true;
    }
}
