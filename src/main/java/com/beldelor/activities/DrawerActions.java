/*
 * Sets the click handlers of a navigation drawer's menu for whichever activity passes itself in.
 * The constructor only stores the activity and the drawer. actions() must then be called after
 * that activity's layout is inflated, because it finds each view by id through the activity.
 * In-app entries start Base with a fragmentName extra, or start Recommendations, and then close
 * the drawer. External entries hand a web address to an ACTION_VIEW intent and leave the drawer as
 * it is.
 */
package com.beldelor.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.beldelor.R;

public class DrawerActions {

    /**
     * The host activity supplies the view lookups and is the context for every intent started
     * here.
     */
    private Activity activity;
    /**
     * Closed by the in-app entries after they start their activity, and by the close icon.
     */
    private DrawerLayout drawer;

    public DrawerActions(Activity activity, DrawerLayout drawer) {
        this.activity = activity;
        this.drawer = drawer;
    }

    /**
     * findViewById returns null when the host layout lacks an id, and the setOnClickListener call
     * on it would then throw. Every host layout therefore needs all thirteen of these views.
     */
    public void actions() {
        TextView dashboardClick = activity.findViewById(R.id.dashboard);
        TextView videosClick = activity.findViewById(R.id.videos);
        TextView podcasts = activity.findViewById(R.id.podcasts);
        TextView tests = activity.findViewById(R.id.tests);
        TextView slides = activity.findViewById(R.id.slides);
        TextView pmpBootCamp = activity.findViewById(R.id.pmpBootCamp);
        TextView itto = activity.findViewById(R.id.itto);
        TextView reviews = activity.findViewById(R.id.reviews);
        TextView productsButton = activity.findViewById(R.id.beldelor);
        ImageView close = activity.findViewById(R.id.close);
        ImageView linkedinButton = activity.findViewById(R.id.linkedin);
        ImageView facebookButton = activity.findViewById(R.id.facebook);
        ImageView youtubeButton = activity.findViewById(R.id.youtube);

        dashboardClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each in-app section entry starts Base with a fragmentName extra naming its
                // section, dashboard here and then videos, podcasts, tests and slides. It then
                // closes the drawer, so the drawer is shut if the user comes back.
                Intent dashboard = new Intent(activity, Base.class);
                dashboard.putExtra("fragmentName", "dashboard");
                activity.startActivity(dashboard);
                drawer.closeDrawer(Gravity.LEFT);
            }
        });

        videosClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent videos = new Intent(activity, Base.class);
                videos.putExtra("fragmentName", "videos");
                activity.startActivity(videos);
                drawer.closeDrawer(Gravity.LEFT);
            }
        });

        podcasts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent podcastsIntent = new Intent(activity, Base.class);
                podcastsIntent.putExtra("fragmentName", "podcasts");
                activity.startActivity(podcastsIntent);
                drawer.closeDrawer(Gravity.LEFT);
            }
        });

        tests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent testsIntent = new Intent(activity, Base.class);
                testsIntent.putExtra("fragmentName", "tests");
                activity.startActivity(testsIntent);
                drawer.closeDrawer(Gravity.LEFT);
            }
        });

        slides.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent slidesIntent = new Intent(activity, Base.class);
                slidesIntent.putExtra("fragmentName", "slides");
                activity.startActivity(slidesIntent);
                drawer.closeDrawer(Gravity.LEFT);
            }
        });

        // Only closes the drawer; no activity is started.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.LEFT);
            }
        });

        reviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reviews opens its own activity instead of a Base fragment, then closes the
                // drawer like the section entries.
                activity.startActivity(new Intent(activity, Recommendations.class));
                drawer.closeDrawer(Gravity.LEFT);
            }
        });

        pmpBootCamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // External links send an ACTION_VIEW intent to whichever app handles the URI, and
                // unlike the in-app entries they do not close the drawer.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.learnportal.example/online-courses/pmp")));
            }
        });

        productsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.learnportal.example")));
            }
        });

        linkedinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.linkedin.com/company/learnportal")));
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/learnportal")));
            }
        });

        itto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URI names a spreadsheet file rather than a page, so the handling app
                // receives a file link.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.learnportal.example/assets/itto/LearnPortal-ITTOs-CheatSheet.xlsx")));
            }
        });

        youtubeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/CHANNEL_ID")));
            }
        });
    }

}
