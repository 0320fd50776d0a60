/*
 * Shows a chapter's slides one image at a time, loaded with Picasso from a URL built from
 * BASE_ENDPOINT, the chapter id and a slide number starting at 1. A horizontal swipe, measured
 * between touch down and touch up, moves the number within 1 and the chapter's slide count, then
 * reloads the image.
 */
package com.beldelor.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.beldelor.BeldeLor;
import com.beldelor.R;
import com.beldelor.beans.ChapterDTO;
import com.beldelor.persistence.Globals;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

public class Slide extends Activity {


    ImageView slide;

    ChapterDTO chapterDTO;

    /**
     * 1-based; it stays between 1 and chapterDTO.getNumberOfSlides() because of the bounds checks
     * in onTouchEvent.
     */
    int slideNumber = 1;

    private static Tracker mTracker;

    /**
     * X position at ACTION_DOWN, compared with the X at ACTION_UP to choose the direction.
     */
    float initialX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.slide);

        mTracker = ((BeldeLor) getApplication()).getDefaultTracker();

        chapterDTO = (ChapterDTO) getIntent().getExtras().get("chapterDTO");

        slide = findViewById(R.id.slide);

        // For chapter 3 this loads BASE_ENDPOINT + "/assets/slides/Chapter3/Slide1.JPG".
        Picasso.with(this).load(Globals.getInstance().BASE_ENDPOINT + "/assets/slides/Chapter" + chapterDTO.getChapterId() + "/Slide" + slideNumber + ".JPG").into(slide);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Slide");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchevent) {
        switch (touchevent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                initialX = touchevent.getX();
                break;
            }
            case MotionEvent.ACTION_UP: {
                float finalX = touchevent.getX();
                // Right-to-left movement advances. Anything else, including a tap with equal X,
                // goes back, so a tap on slide 4 shows slide 3, and at either end the same slide
                // is reloaded.
                if (initialX > finalX) {
                    if (slideNumber < chapterDTO.getNumberOfSlides()) {
                        slideNumber++;
                    }
                } else {
                    if (slideNumber > 1) {
                        slideNumber--;
                    }
                }
                Picasso.with(this).load(Globals.getInstance().BASE_ENDPOINT + "/assets/slides/Chapter" + chapterDTO.getChapterId() + "/Slide" + slideNumber + ".JPG").into(slide);
                break;
            }
        }
        return false;
    }
}
