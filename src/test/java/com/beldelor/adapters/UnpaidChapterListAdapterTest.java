/*
 * Checks, for each of the four chapter list kinds, that the unpaid-chapter adapter binds one row
 * per chapter with its name, a count label for that kind and a fixed buy prompt, and that clicking
 * any row starts Buy. The chapters come from the test server's meta/chapters call, which Jackson
 * turns into a List<ChapterDTO>. One RecyclerView is reused, with a fresh adapter set for each
 * kind.
 */
package com.beldelor.adapters;

import static org.junit.Assert.*;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldelor.AppTest;
import com.beldelor.activities.Buy;
import com.beldelor.beans.ChapterDTO;
import com.beldelor.fragments.ChaptersPodcastsFragment;
import com.beldelor.fragments.ChaptersSlidesFragment;
import com.beldelor.fragments.ChaptersTestsFragment;
import com.beldelor.fragments.ChaptersVideosFragment;
import com.beldelor.utils.JsonUtil;
import com.fasterxml.jackson.databind.type.TypeFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.List;

public class UnpaidChapterListAdapterTest extends AppTest {

    @Test
    @Config(qualifiers = "h2000dp")
    public void countsPerListKindAndEveryRowOpensBuy() {
        List<ChapterDTO> chapters = JsonUtil.deserialize(call("meta/chapters?from=TESTS"),
                TypeFactory.defaultInstance().constructCollectionType(List.class, ChapterDTO.class));
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(a);
        rv.setLayoutManager(new LinearLayoutManager(a));
        a.setContentView(rv);
        Class<?>[] kinds = {ChaptersTestsFragment.class, ChaptersVideosFragment.class, ChaptersSlidesFragment.class, ChaptersPodcastsFragment.class};
        // Each string holds one count digit per row, followed by a label that all rows share.
        String[] counts = {"4333 questions", "2100 videos", "3220 slides", "2010 podcasts"};
        for (int k = 0; k < 4; k++) {
            rv.setAdapter(new UnpaidChapterListAdapter(chapters, a, kinds[k]));
            idle();
            assertEquals(4, rv.getChildCount());
            for (int i = 0; i < 4; i++) {
                UnpaidChapterListAdapter.ViewHolder h = (UnpaidChapterListAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(i);
                assertEquals(chapters.get(i).getName(), h.chapterName.getText().toString());
                // Row i takes its digit from charAt(i) and the label from substring(4); for k = 0
                // and i = 1 this gives "has 3 questions".
                assertEquals("has " + counts[k].charAt(i) + counts[k].substring(4), h.numberOfQuestions.getText().toString());
                assertEquals("buy to start learning", h.chaptersCompleted.getText().toString());
                h.itemView.performClick();
                // Each row of each kind must start Buy when clicked.
                assertEquals(Buy.class.getName(), next(a).getComponent().getClassName());
            }
        }
    }
}
