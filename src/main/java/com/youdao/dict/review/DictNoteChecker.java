/*
 * Decides whether a word in the review plan is due, from its review stage and the time it was last
 * reviewed. Each stage maps to a minimum wait, and a word is due once more than that wait has
 * passed since remTime.
 */
package com.youdao.dict.review;

public class DictNoteChecker {

  public static class ReviewStatus {
    /**
     * Stage constants are offset by one: STATUS_0 is 1 and STATUS_9 is 10, which is the first
     * value isNeedNotify treats as finished.
     */
    public static int STATUS_NONE = 0;
    public static final int STATUS_0 = 1;
    public static final int STATUS_1 = 2;
    public static final int STATUS_2 = 3;
    public static final int STATUS_3 = 4;
    public static final int STATUS_4 = 5;
    public static final int STATUS_5 = 6;
    public static final int STATUS_6 = 7;
    public static final int STATUS_7 = 8;
    public static final int STATUS_8 = 9;
    public static final int STATUS_9 = 10;
    public static final int NOT_IN_REVIEW_PLAN = -1;
  }

  public static class ReviewSyncStatus {
    public static final int NONE = 0;
    public static final int ADDED = 1;
    public static final int DELETED = 2;
    public static final int SYNCED = 3;
    public static final int CHANGED = 4;
  }

  /**
   * Returns the wait for a stage in milliseconds. For example, stage 4 is 1440 minutes, and 60 ×
   * 1440 × 1000 = 86,400,000 ms, one day. Stages outside 1 to 9 get 0.
   */
  private static long getNotifyTimeGap(int remStatus) {
    int minTimeGap = 0;
    switch (remStatus) {
      case 1:
        minTimeGap = 5;
        break;
      case 2:
        minTimeGap = 30;
        break;
      case 3:
        minTimeGap = 120;
        break;
      case 4:
        minTimeGap = 1440;
        break;
      case 5:
        minTimeGap = 1440 * 2;
        break;
      case 6:
        minTimeGap = 1440 * 4;
        break;
      case 7:
        minTimeGap = 1440 * 7;
        break;
      case 8:
        minTimeGap = 1440 * 15;
        break;
      case 9:
        minTimeGap = 1440 * 30;
        break;
    }
    // The 60L makes the product a long; stage 9 gives 2,592,000,000 ms, which is past the int
    // limit.
    return 60L * minTimeGap * 1000;
  }

  private static boolean isNeedNotify(int remStatus, long remTime) {
    // Stage 10 and above are never due.
    if (remStatus >= 10) {
      return false;
    } else if (System.currentTimeMillis() - remTime > getNotifyTimeGap(remStatus)) {
      return true;
    }
    return false;
  }

  public static boolean isNeedReview(int remStatus, long remTime) {
    // Status 0 and words outside the plan are never due, even though their gap of 0 would make
    // them due at once.
    if (remStatus == 0 || remStatus == ReviewStatus.NOT_IN_REVIEW_PLAN)
      return false;
    return isNeedNotify(remStatus, remTime);

  }

  /**
   * One review-plan entry; remTime is subtracted from System.currentTimeMillis, so it is in epoch
   * milliseconds.
   */
  public static class DictNote {
    public String word;
    public String detail;
    public int remStatus;
    public long remTime;
    public int remSyncStatus;

    @Override
    public String toString() {
      return word + " " + detail + " " + " remStatus " + remStatus
          + " remTime " + remTime + " remSyncStatus " + remSyncStatus;
    }
  }
}
