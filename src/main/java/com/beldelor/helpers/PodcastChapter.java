/*
 * Builds a chapter's display model from a ChapterDTO, copying its url and name and turning each
 * listed podcast into a PodcastFile.
 */
package com.beldelor.helpers;

import android.content.Context;

import com.beldelor.beans.ChapterDTO;
import com.beldelor.beans.PodcastDTO;

import java.util.ArrayList;
import java.util.List;

public class PodcastChapter {

    private String chapterUrl;
    private String chapterName;
    private List<PodcastFile> podcastFiles;

    /**
     * Podcasts keep the DTO's list order; each PodcastFile receives the context and the chapter
     * url as extra arguments.
     */
    public PodcastChapter(ChapterDTO chapterDTO, Context context) {
        this.chapterUrl = chapterDTO.getUrl();
        this.chapterName = chapterDTO.getName();

        List<PodcastFile> podcastFileList = new ArrayList<>();
        for (PodcastDTO item : chapterDTO.getPodcasts()) {
            podcastFileList.add(new PodcastFile(item, context, chapterDTO.getUrl()));
        }

        this.podcastFiles = podcastFileList;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this chapter.
     */
    public List<PodcastFile> getPodcastFiles() {
        return podcastFiles;
    }

    public void setPodcastFiles(List<PodcastFile> podcastFiles) {
        this.podcastFiles = podcastFiles;
    }

}
