package com.cynolor.kquestions.polyv;

/**
 * One offline download: vid is the lesson's video url, percent the bytes downloaded, total the
 * file size (0 until known).
 */
public class PolyvDownloadInfo {
    private String vid;
    private String title;
    /**
     * A byte count, not a percentage: 512000 of a total of 1024000 shows as 50%.
     */
    private long percent;
    /**
     * 0 means the size is not known yet, so no progress can be worked out.
     */
    private long total;

    public PolyvDownloadInfo(String vid, String title, long percent, long total) {
        this.vid = vid;
        this.title = title;
        this.percent = percent;
        this.total = total;
    }

    public String getVid() {
        return vid;
    }

    public String getTitle() {
        return title;
    }

    public long getPercent() {
        return percent;
    }

    public void setPercent(long percent) {
        this.percent = percent;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
