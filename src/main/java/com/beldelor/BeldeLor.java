/*
 * Application subclass that saves the application context in a static field when the process
 * starts and builds the analytics tracker on first request. It also keeps static test values that
 * screens set and read through plain getters and setters. These values live only in memory, so a
 * new process starts with them empty again. getContext returns null until onCreate has run.
 */
package com.beldelor;

import android.app.Application;
import android.content.Context;

import com.beldelor.beans.ChapterDTO;
import com.beldelor.beans.TestResponseDTO;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * The application. Besides the context and the analytics tracker it keeps the state that the
 * test screens hand each other: the responses, the chapter, the question shown, the seconds left
 * (totalTime) out of those at the start (time), and the result the Scorecard loads.
 */
public class BeldeLor extends Application {

    /**
     * Set from getApplicationContext rather than from an activity, so keeping it in a static field
     * holds no screen in memory.
     */
    private static Context context;

    private static ArrayList<TestResponseDTO> tempResponses;
    private static ChapterDTO chapterDTO;
    /**
     * Starts at 0, the first question; totalTime and time start at 0 and testResultId at null
     * until a screen sets them.
     */
    private static Integer currentIndex = 0;
    private static int totalTime;
    private static int time;
    private static Integer testResultId;

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public Tracker getDefaultTracker() {
        // Built on the first call and reused afterwards; being an instance field, callers reach it
        // by casting getApplication() to BeldeLor.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-1");
        }
        return tracker;
    }

    public static ArrayList<TestResponseDTO> getTempResponses() {
        return tempResponses;
    }

    public static void setTempResponses(ArrayList<TestResponseDTO> tempResponses) {
        BeldeLor.tempResponses = tempResponses;
    }

    public static ChapterDTO getChapterDTO() {
        return chapterDTO;
    }

    public static void setChapterDTO(ChapterDTO chapterDTO) {
        BeldeLor.chapterDTO = chapterDTO;
    }

    public static Integer getCurrentIndex() {
        return currentIndex;
    }

    public static void setCurrentIndex(Integer currentIndex) {
        BeldeLor.currentIndex = currentIndex;
    }

    public static int getTotalTime() {
        return totalTime;
    }

    public static void setTotalTime(int totalTime) {
        BeldeLor.totalTime = totalTime;
    }

    public static int getTime() {
        return time;
    }

    public static void setTime(int time) {
        BeldeLor.time = time;
    }

    public static Integer getTestResultId() {
        return testResultId;
    }

    public static void setTestResultId(Integer testResultId) {
        BeldeLor.testResultId = testResultId;
    }
}
