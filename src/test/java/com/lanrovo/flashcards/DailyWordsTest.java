package com.lanrovo.flashcards;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DailyWordsTest extends AppTestCase {

    private Activity open() {
        Activity a = Robolectric.buildActivity(DailyWordsActivity.class,
                new Intent(app(), DailyWordsActivity.class)).setup().get();
        idle(100);
        return a;
    }

    private static Toolbar bar(Activity a) {
        return (Toolbar) a.findViewById(R.id.toolbar_actionbar);
    }

    private static void up(Activity a) {
        for (int i = 0; i < bar(a).getChildCount(); i++) {
            if (bar(a).getChildAt(i) instanceof ImageButton) bar(a).getChildAt(i).performClick();
        }
        idle(100);
    }

    private static View row(Activity a, int i) {
        return ((ListView) a.findViewById(R.id.listview)).getChildAt(i);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String details(Activity a) {
        ViewGroup ll = (ViewGroup) a.findViewById(R.id.ll_word_details);
        String s = bar(a).getTitle() + "|" + text(ll.getChildAt(0)) + "|" + text(ll.getChildAt(1));
        for (int i = 2; i < ll.getChildCount(); i++) {
            ViewGroup section = (ViewGroup) ll.getChildAt(i);
            s += "|" + text(section.getChildAt(0)) + "=" + text(section.getChildAt(2));
        }
        return s;
    }

    @Test
    public void listShowsWordsMeaningsDatesAndSpeakerFlips() {
        Activity a = open();
        assertEquals("Word of the day", bar(a).getTitle());
        View row = row(a, 1);
        assertEquals("palette", text(row.findViewById(R.id.tv_word)));
        assertEquals("Board on which painter mixes pigments (coloring matters)", text(row.findViewById(R.id.tv_word_meaning)));
        assertEquals("May 3", text(row.findViewById(R.id.tv_date)));
        ImageView speaker = (ImageView) row.findViewById(R.id.iv_speaker);
        speaker.performClick();
        assertEquals(R.drawable.ic_speaker_on, shadowOf(speaker.getDrawable()).getCreatedFromResId());
        idle(1000);
        assertEquals(R.drawable.ic_speaker, shadowOf(speaker.getDrawable()).getCreatedFromResId());
        up(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void rowShowsDetailsWithNonEmptySectionsAndBackReturns() {
        Activity a = open();
        row(a, 1).performClick();
        idle(100);
        assertEquals("Word for May 3, 2015|palette|Board on which painter mixes pigments (coloring matters)"
                + "|EXAMPLE=Machines can actually cover a huge palette of things.|MEMORY TRICK=A PLATE where colors can be mixed"
                + "|SYNONYMS=Palette, Board, Plank|ORIGIN STORY=late 18th century: from French, diminutive of pale ‘shovel’, from Latin pala ‘spade’.",
                details(a));
        up(a);
        assertEquals("Word of the day", bar(a).getTitle());
        row(a, 2).performClick();
        idle(100);
        assertEquals("Word for May 2, 2015|maternal|Motherly; n. Maternity: motherhood"
                + "|EXAMPLE=Her maternal aunt was going to visit her place that day.|MEMORY TRICK=Like a mother"
                + "|SYNONYMS=Parental, Affectionate, Sympathetic, Kind|ANTONYMS=Paternal, Unkind", details(a));
        a.onBackPressed();
        idle(100);
        assertEquals("Word of the day", bar(a).getTitle());
        assertFalse(a.isFinishing());
    }

    @Test
    public void recreatingKeepsOneListAndTheShownWord() {
        ActivityController<DailyWordsActivity> c = Robolectric.buildActivity(DailyWordsActivity.class,
                new Intent(app(), DailyWordsActivity.class)).setup().recreate();
        idle(100);
        assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.fragment_container)).getChildCount());
        row(c.get(), 1).performClick();
        idle(100);
        String shown = details(c.get());
        c.recreate();
        idle(100);
        assertEquals(shown, details(c.get()));
        c.get().onBackPressed();
        idle(100);
        assertEquals("Word of the day", bar(c.get()).getTitle());
    }
}
