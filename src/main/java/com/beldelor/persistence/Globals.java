/*
 * Process-wide singleton that caches app data as JSON strings in the default SharedPreferences and
 * hands out one shared RestTemplate. Every save method serializes its argument with JsonUtil and
 * writes it under a fixed key. The matching fetch reads that key and returns null when nothing was
 * written. Test responses, test submits and podcast downloads are kept as maps: each add or remove
 * reads the whole stored map, changes one entry and writes the whole map back.
 */
package com.beldelor.persistence;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.beldelor.BeldeLor;
import com.beldelor.beans.ChapterDTO;
import com.beldelor.beans.RecommendationDTO;
import com.beldelor.beans.TestQuestionDTONoChapterDTO;
import com.beldelor.beans.TestResultDTO;
import com.beldelor.beans.UserDTO;
import com.beldelor.helpers.BackgroundResponse;
import com.beldelor.helpers.BackgroundSubmit;
import com.beldelor.utils.JsonUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.client.RestTemplate;

public class Globals {

    /**
     * Public and non-final, so any holder of the instance can change where requests go; the API
     * path sits under BASE_ENDPOINT.
     */
    public String REST_ENDPOINT = "https://www.learnportal.example/api/";
    public String BASE_ENDPOINT = "https://www.learnportal.example";
    /**
     * The default shared preferences file holds every key this class uses.
     */
    private SharedPreferences preferences;

    private static Globals instance;

    /**
     * Created once with the singleton and returned to every caller, so all requests share one
     * template and its configuration.
     */
    private RestTemplate restTemplate;

    /**
     * Method to ensures only one instance of this class exists
     * @return instance
     */
    public static synchronized Globals getInstance() {

        // Lazy creation inside a synchronized method, so concurrent first calls still produce one
        // instance.
        if (instance == null) {
            instance = new Globals();
        }
        return instance;
    }

    /**
     * Instantiate defaults
     */
    private Globals() {
        // Needs BeldeLor's application context to be ready before the first getInstance call.
        preferences = PreferenceManager.getDefaultSharedPreferences(BeldeLor.getContext());
        restTemplate = new RestTemplate(true);
    }

    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    /* PERSISTENT DATA METHODS */

    public void saveToken(String input) {
        // Every save in this class calls apply and then commit on the same editor. Because commit
        // writes on the calling thread, saves can block on disk I/O.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("v1-Access-Token", input).apply();
        editor.commit();
    }

    public String fetchToken() {
        // Null when no token has been saved.
        return preferences.getString("v1-Access-Token", null);
    }

    public void saveAllPaidChapters(List<ChapterDTO> input) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("v1-meta/paid-chapters", JsonUtil.serialize(input)).apply();
        editor.commit();
    }

    public List<ChapterDTO> fetchAllPaidChapters() {
        // Null when the key has never been written; otherwise the JSON array is read back as a
        // list of ChapterDTO.
        String serialized = preferences.getString("v1-meta/paid-chapters", null);
        if (serialized != null) {
            // An explicit collection type is needed because a bare List would let Jackson fill it
            // with maps instead of ChapterDTO objects.
            CollectionType listType = TypeFactory
                    .defaultInstance()
                    .constructCollectionType(List.class, ChapterDTO.class);

            return JsonUtil.deserialize(serialized, listType);
        } else
            return null;
    }

    public void saveAllUnpaidChapters(List<ChapterDTO> input) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("v1-meta/unpaid-chapters", JsonUtil.serialize(input)).apply();
        editor.commit();
    }

    public List<ChapterDTO> fetchAllUnpaidChapters() {
        // Same null-when-absent behaviour as the paid list, under its own key.
        String serialized = preferences.getString("v1-meta/unpaid-chapters", null);
        if (serialized != null) {
            CollectionType listType = TypeFactory
                    .defaultInstance()
                    .constructCollectionType(List.class, ChapterDTO.class);

            return JsonUtil.deserialize(serialized, listType);
        } else
            return null;
    }

    public void savePaidChaptersOnlySlides(List<ChapterDTO> input) {
        SharedPreferences.Editor editor = preferences.edit();
        // Each content-specific chapter list uses its own key, so the paid and unpaid slides,
        // videos and audio lists never overwrite one another.
        editor.putString("v1-meta/paid-chapters-only?from=SLIDES", JsonUtil.serialize(input)).apply();
        editor.commit();
    }

    public List<ChapterDTO> fetchPaidChaptersOnlySlides() {
        // Reads back only what savePaidChaptersOnlySlides stored.
        String serialized = preferences.getString("v1-meta/paid-chapters-only?from=SLIDES", null);
        if (serialized != null) {
            CollectionType listType = TypeFactory
                    .defaultInstance()
                    .constructCollectionType(List.class, ChapterDTO.class);

            return JsonUtil.deserialize(serialized, listType);
        } else
            return null;
    }

    public void savePaidChaptersOnlyVideos(List<ChapterDTO> input) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("v1-meta/paid-chapters-only?from=VIDEOS", JsonUtil.serialize(input)).apply();
        editor.commit();
    }

    public List<ChapterDTO> fetchPaidChaptersOnlyVideos() {
        String serialized = preferences.getString("v1-meta/paid-chapters-only?from=VIDEOS", null);
        if (serialized != null) {
            CollectionType listType = TypeFactory
                    .defaultInstance()
                    .constructCollectionType(List.class, ChapterDTO.class);

            return JsonUtil.deserialize(serialized, listType);
        } else
            return null;
    }

    public void savePaidChaptersOnlyPodcasts(List<ChapterDTO> input) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("v1-meta/paid-chapters-only?from=AUDIO", JsonUtil.serialize(input)).apply();
        editor.commit();
    }

    public List<ChapterDTO> fetchPaidChaptersOnlyPodcasts() {
        String serialized = preferences.getString("v1-meta/paid-chapters-only?from=AUDIO", null);
        if (serialized != null) {
            CollectionType listType = TypeFactory
                    .defaultInstance()
                    .constructCollectionType(List.class, ChapterDTO.class);

            return JsonUtil.deserialize(serialized, listType);
        } else
            return null;
    }

    public void saveUnpaidChaptersOnlySlides(List<ChapterDTO> input) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("v1-meta/unpaid-chapters-only?from=SLIDES", JsonUtil.serialize(input)).apply();
        editor.commit();
    }

    public List<ChapterDTO> fetchUnpaidChaptersOnlySlides() {
        String serialized = preferences.getString("v1-meta/unpaid-chapters-only?from=SLIDES", null);
        if (serialized != null) {
            CollectionType listType = TypeFactory
                    .defaultInstance()
                    .constructCollectionType(List.class, ChapterDTO.class);

            return JsonUtil.deserialize(serialized, listType);
        } else
            return null;
    }

    public void saveUnpaidChaptersOnlyVideos(List<ChapterDTO> input) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("v1-meta/unpaid-chapters-only?from=VIDEOS", JsonUtil.serialize(input)).apply();
        editor.commit();
    }

    public List<ChapterDTO> fetchUnpaidChaptersOnlyVideos() {
        String serialized = preferences.getString("v1-meta/unpaid-chapters-only?from=VIDEOS", null);
        if (serialized != null) {
            CollectionType listType = TypeFactory
                    .defaultInstance()
                    .constructCollectionType(List.class, ChapterDTO.class);

            return JsonUtil.deserialize(serialized, listType);
        } else
            return null;
    }

    public void saveUnpaidChaptersOnlyPodcasts(List<ChapterDTO> input) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("v1-meta/unpaid-chapters-only?from=AUDIO", JsonUtil.serialize(input)).apply();
        editor.commit();
    }

    public List<ChapterDTO> fetchUnpaidChaptersOnlyPodcasts() {
        String serialized = preferences.getString("v1-meta/unpaid-chapters-only?from=AUDIO", null);
        if (serialized != null) {
            CollectionType listType = TypeFactory
                    .defaultInstance()
                    .constructCollectionType(List.class, ChapterDTO.class);

            return JsonUtil.deserialize(serialized, listType);
        } else
            return null;
    }

    public void saveAllChapters(List<ChapterDTO> input) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("v1-all-chapters", JsonUtil.serialize(input)).apply();
        editor.commit();
    }

    /**
     * Null until saveAllChapters has run at least once.
     */
    public List<ChapterDTO> fetchAllChapters() {
        String serialized = preferences.getString("v1-all-chapters", null);
        if (serialized != null) {
            CollectionType listType = TypeFactory
                    .defaultInstance()
                    .constructCollectionType(List.class, ChapterDTO.class);

            return JsonUtil.deserialize(serialized, listType);
        } else
            return null;
    }

    public void saveAllOnlyChapters(List<ChapterDTO> input) {
        SharedPreferences.Editor editor = preferences.edit();
        // A separate key from v1-all-chapters, so the two full lists are cached independently.
        editor.putString("v1-all-only-chapters", JsonUtil.serialize(input)).apply();
        editor.commit();
    }

    public List<ChapterDTO> fetchAllOnlyChapters() {
        String serialized = preferences.getString("v1-all-only-chapters", null);
        if (serialized != null) {
            CollectionType listType = TypeFactory
                    .defaultInstance()
                    .constructCollectionType(List.class, ChapterDTO.class);

            return JsonUtil.deserialize(serialized, listType);
        } else
            return null;
    }

    public void saveUser(UserDTO input) {
        SharedPreferences.Editor editor = preferences.edit();
        // The whole user object is stored as one JSON string; saving replaces any earlier user.
        editor.putString("v1-user", JsonUtil.serialize(input)).apply();
        editor.commit();
    }

    public UserDTO fetchUser() {
        String serialized = preferences.getString("v1-user", null);
        if (serialized != null) {
            return JsonUtil.deserialize(serialized, UserDTO.class);
        } else
            return null;
    }

    public void logout() {
        SharedPreferences.Editor editor = preferences.edit();
        // Only the user entry is removed; the token, cached chapter lists, responses and submits
        // stay in preferences.
        editor.remove("v1-user").apply();
        editor.commit();
    }

    public void saveTestResult(TestResultDTO testResultDTO, Integer chapterId) {
        SharedPreferences.Editor editor = preferences.edit();
        // The chapter id is appended with no separator: chapter 12 gives key v1-by-chapter12, and
        // a null id gives v1-by-chapternull.
        editor.putString("v1-by-chapter" + chapterId, JsonUtil.serialize(testResultDTO)).apply();
        editor.commit();
    }

    public TestResultDTO fetchTestResult(Integer chapterId) {
        // Must be called with the same chapter id used when saving, or the key will not match.
        String serialized = preferences.getString("v1-by-chapter" + chapterId, null);
        if (serialized != null) {
            return JsonUtil.deserialize(serialized, TestResultDTO.class);
        } else
            return null;
    }

    /**
     * One question is kept at a time; each save replaces the previous question of the day.
     */
    public void saveQuestionOfTheDay(TestQuestionDTONoChapterDTO testQuestionDTO) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("v1-question-of-the-day", JsonUtil.serialize(testQuestionDTO)).apply();
        editor.commit();
    }

    public TestQuestionDTONoChapterDTO fetchQuestionOfTheDay() {
        String serialized = preferences.getString("v1-question-of-the-day", null);
        if (serialized != null) {
            return JsonUtil.deserialize(serialized, TestQuestionDTONoChapterDTO.class);
        } else
            return null;
    }

    public void saveRecommendations(List<RecommendationDTO> input) {
        SharedPreferences.Editor editor = preferences.edit();
        // Recommendations are stored as one whole list, replaced on every save.
        editor.putString("v1-recommendations/get-all", JsonUtil.serialize(input)).apply();
        editor.commit();
    }

    public List<RecommendationDTO> fetchRecommendations() {
        // Element type RecommendationDTO is given explicitly for the same reason as for the
        // chapter lists.
        String serialized = preferences.getString("v1-recommendations/get-all", null);
        if (serialized != null) {
            CollectionType listType = TypeFactory
                    .defaultInstance()
                    .constructCollectionType(List.class, RecommendationDTO.class);

            return JsonUtil.deserialize(serialized, listType);
        } else
            return null;
    }

    public void saveTestResults(List<TestResultDTO> input) {
        SharedPreferences.Editor editor = preferences.edit();
        // Finished results are stored as one list, separate from the per-chapter entries under
        // v1-by-chapter.
        editor.putString("v1-results/get-all-finished", JsonUtil.serialize(input)).apply();
        editor.commit();
    }

    public List<TestResultDTO> fetchTestResults() {
        String serialized = preferences.getString("v1-results/get-all-finished", null);
        if (serialized != null) {
            CollectionType listType = TypeFactory
                    .defaultInstance()
                    .constructCollectionType(List.class, TestResultDTO.class);

            return JsonUtil.deserialize(serialized, listType);
        } else
            return null;
    }

    public void addResponse(BackgroundResponse backgroundResponse) {
        // Read-modify-write of the whole stored map: the current map is loaded, one entry is
        // changed, and the full map is written back.
        String serialized = preferences.getString("v2-test-responses", null);
        Map<String, BackgroundResponse> map;
        if (serialized == null)
            map = new HashMap<>();
        else {
            // The TypeReference keeps the map values as BackgroundResponse objects rather than
            // generic maps.
            map = JsonUtil.deserialize(serialized, new TypeReference<HashMap<String, BackgroundResponse>>() {
            });
        }

        // Key is testResultId:questionNumber. For example, result 42 and question 3 give 42:3, so
        // answering the same question again replaces the earlier response.
        map.put(backgroundResponse.getTestResultId() + ":" + backgroundResponse.getQuestionNumber(), backgroundResponse);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("v2-test-responses", JsonUtil.serialize(map)).apply();
        editor.commit();

        System.out.println(JsonUtil.serialize(map));
    }

    public Map<String, BackgroundResponse> getAllResponses() {
        // Returns an empty map instead of null when nothing is stored; the map is freshly decoded,
        // so editing it does not change preferences.
        String serialized = preferences.getString("v2-test-responses", null);
        if (serialized != null) {
            return JsonUtil.deserialize(serialized, new TypeReference<HashMap<String, BackgroundResponse>>() {
            });
        } else
            return new HashMap<>();
    }

    /**
     * Builds the key exactly as addResponse does. When nothing is stored it does nothing, and a
     * missing key still rewrites the unchanged map.
     */
    public void removeResponse(BackgroundResponse backgroundResponse) {
        String serialized = preferences.getString("v2-test-responses", null);
        if (serialized != null) {
            Map<String, BackgroundResponse> map = JsonUtil.deserialize(serialized, new TypeReference<HashMap<String, BackgroundResponse>>() {
            });
            map.remove(backgroundResponse.getTestResultId() + ":" + backgroundResponse.getQuestionNumber());

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("v2-test-responses", JsonUtil.serialize(map)).apply();
            editor.commit();
        }
    }

    public void clearResponses() {
        // Drops every stored response at once.
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("v2-test-responses").apply();
        editor.commit();
    }

    public void addSubmit(BackgroundSubmit backgroundSubmit) {
        String serialized = preferences.getString("v1-test-submits", null);
        // Unlike responses, submits are keyed by test result id alone, so a later submit for the
        // same test replaces the earlier one, for example with an updated timeLeft.
        Map<Integer, BackgroundSubmit> map;
        if (serialized == null)
            map = new HashMap<>();
        else {
            // JSON object keys are strings; the Integer key type in the TypeReference makes
            // Jackson turn them back into Integer keys, which map.put and map.remove rely on.
            map = JsonUtil.deserialize(serialized, new TypeReference<HashMap<Integer, BackgroundSubmit>>() {
            });
        }

        map.put(backgroundSubmit.getTestResultId(), backgroundSubmit);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("v1-test-submits", JsonUtil.serialize(map)).apply();
        editor.commit();
    }

    public Map<Integer, BackgroundSubmit> getAllSubmits() {
        // Empty map, not null, when no submit has been stored.
        String serialized = preferences.getString("v1-test-submits", null);
        if (serialized != null) {
            return JsonUtil.deserialize(serialized, new TypeReference<HashMap<Integer, BackgroundSubmit>>() {
            });
        } else
            return new HashMap<>();
    }

    /**
     * Removal matches on testResultId only; the stored timeLeft need not equal the argument's.
     */
    public void removeSubmit(BackgroundSubmit backgroundSubmit) {
        String serialized = preferences.getString("v1-test-submits", null);
        if (serialized != null) {
            Map<Integer, BackgroundSubmit> map = JsonUtil.deserialize(serialized, new TypeReference<HashMap<Integer, BackgroundSubmit>>() {
            });
            map.remove(backgroundSubmit.getTestResultId());

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("v1-test-submits", JsonUtil.serialize(map)).apply();
            editor.commit();
        }
    }

    public void clearSubmits() {
        // Removes all pending submits at once.
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("v1-test-submits").apply();
        editor.commit();
    }

    /**
     * Maps each local file path to its download id; recording the same path again overwrites the
     * older id.
     */
    public void addPodcastDownload(String filepath, long downloadId) {
        String serialized = preferences.getString("v1-podcast-downloads", null);
        Map<String, Long> downloads;
        if (serialized == null)
            downloads = new HashMap<>();
        else {
            downloads = JsonUtil.deserialize(serialized, new TypeReference<HashMap<String, Long>>() {
            });
        }

        downloads.put(filepath, downloadId);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("v1-podcast-downloads", JsonUtil.serialize(downloads)).apply();
        editor.commit();
    }

    /**
     * 0 doubles as the not-found value, returned both when no map is stored and when the path is
     * absent.
     */
    public long getPodcastDownloadId(String filepath) {
        String serialized = preferences.getString("v1-podcast-downloads", null);
        if (serialized != null) {
            Map<String, Long> downloads = JsonUtil.deserialize(serialized, new TypeReference<HashMap<String, Long>>() {
            });
            Long downloadId = downloads.get(filepath);
            if (downloadId == null)
                return 0L;
            else
                return downloadId;
        } else
            return 0L;
    }

    /**
     * Reverse lookup by a linear scan over all entries; if several paths share an id, which one is
     * returned depends on HashMap iteration order.
     */
    public String getFilepathByDownloadId(long downloadId) {
        String serialized = preferences.getString("v1-podcast-downloads", null);
        if (serialized != null) {
            Map<String, Long> downloads = JsonUtil.deserialize(serialized, new TypeReference<HashMap<String, Long>>() {
            });
            for (Map.Entry<String, Long> entry : downloads.entrySet()) {
                // The Long value is unboxed, so this is a numeric comparison rather than a
                // reference check.
                if (entry.getValue() == downloadId)
                    return entry.getKey();
            }
        }
        // An empty string, not null, signals that no path has this id.
        return "";
    }

}
