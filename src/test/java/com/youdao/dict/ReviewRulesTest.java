/*
 * Checks the note review schedule and the daily review plan. One test probes when
 * DictNoteChecker.isNeedReview turns due for several stages, using fixed offsets back from now.
 * The other adds three notes through WebDictQueryServer and moves them into the plan under a daily
 * limit of 2. After remember and forget calls, it reads each note's stage back through the notes
 * provider.
 */
package com.youdao.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.preference.PreferenceManager;

import com.youdao.dict.db.ReviewPlanDataBaseOperator;
import com.youdao.dict.notes.DictNotes;
import com.youdao.dict.notes.DictNotesProvider;
import com.youdao.dict.review.DictNoteChecker;
import com.youdao.dict.web.WebDictQueryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReviewRulesTest {
    /**
     * A long, so day-scale offsets don't overflow: 31 * 1440 * MINUTE is 2,678,400,000 ms, above
     * the int maximum of 2,147,483,647.
     */
    private static final long MINUTE = 60 * 1000L;

    @Test
    public void eachStageWaitsLongerAndTheLastNeverComesBack() {
        long now = System.currentTimeMillis();
        // Stage 0 is not due even after 1000 minutes, and stage 10 is not due even with time 0. In
        // between, stage 1 turns due after 4 and by 6 minutes, stage 2 after 20 and by 31, and
        // stage 9 after 29 and by 31 days.
        assertFalse(DictNoteChecker.isNeedReview(0, now - 1000 * MINUTE));
        assertFalse(DictNoteChecker.isNeedReview(1, now - 4 * MINUTE));
        assertTrue(DictNoteChecker.isNeedReview(1, now - 6 * MINUTE));
        assertFalse(DictNoteChecker.isNeedReview(2, now - 20 * MINUTE));
        assertTrue(DictNoteChecker.isNeedReview(2, now - 31 * MINUTE));
        assertFalse(DictNoteChecker.isNeedReview(9, now - 29 * 1440 * MINUTE));
        assertTrue(DictNoteChecker.isNeedReview(9, now - 31 * 1440 * MINUTE));
        assertFalse(DictNoteChecker.isNeedReview(10, 0));
    }

    private static int stage(String word) {
        Cursor c = DictNotesProvider.getInstance().query(DictNotes.DictNotesColumns.CONTENT_URI,
                null, "word=?", new String[] { word }, null);
        // The word must already have a note, since the first row is read directly.
        c.moveToFirst();
        int stage = c.getInt(c.getColumnIndex("rem_status"));
        c.close();
        return stage;
    }

    @Test
    public void theDailyLimitBoundsTheWordsTakenAndRememberAndForgetMoveTheStage() {
        ReflectionHelpers.setStaticField(DictNotesProvider.class, "instance", null);
        // A limit of 2 against three planned notes is why the due count below is 2, not 3.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("note_rem_plan_limit", "2").commit();
        WebDictQueryServer server = new WebDictQueryServer(RuntimeEnvironment.getApplication());
        for (String word : new String[] { "apple", "tea", "cat" }) {
            server.addNote(word, "n.", "", "");
        }
        ReviewPlanDataBaseOperator plan = DictApplication.getInstance().getReviewPlanDataBaseOperator();
        assertEquals(3, plan.getAllNotesNotInReviewPlan().getCount());
        plan.addAllNoteIntoPlan();
        assertEquals(0, plan.getAllNotesNotInReviewPlan().getCount());
        assertEquals(2, plan.getNeedToReviewCount());
        String first = plan.getNeedToReviewList().get(0);
        // Two remembers take the first word to stage 3, after which only one word is due.
        plan.remeber(first);
        plan.remeber(first);
        assertEquals(3, stage(first));
        assertEquals(1, plan.getNeedToReviewCount());
        String second = plan.getNeedToReviewList().get(0);
        // Forget leaves the second word at stage 1 and moves the first from 3 back to 2; after
        // both calls nothing is due.
        plan.forget(second);
        assertEquals(1, stage(second));
        plan.forget(first);
        assertEquals(2, stage(first));
        assertEquals(0, plan.getNeedToReviewCount());
    }
}
