package com.beldelor.server;

import com.beldelor.beans.ChapterDTO;
import com.beldelor.beans.RecommendationDTO;
import com.beldelor.beans.TestQuestionDTONoChapterDTO;
import com.beldelor.beans.TestResponseDTO;
import com.beldelor.beans.TestResultDTO;
import com.beldelor.beans.TokenDTO;
import com.beldelor.beans.UserDTO;
import com.beldelor.beans.UserProgressDTO;
import com.beldelor.beans.VideoDTO;
import com.beldelor.enums.Purchase;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the LearnPortal server, the REST server that the app reaches at
 * Globals.REST_ENDPOINT ("/api/...") and Globals.BASE_ENDPOINT ("/assets/..."). It runs in-process
 * on the JDK's HTTP server on a free port of 127.0.0.1, reads its chapters, questions, products and
 * users from the classpath file /learnportal.json, keeps users, tokens, purchases, results and
 * video logs in memory, and computes every answer from them as the app's own beans in JSON.
 * The token comes in the header "Authorization: Bearer <token>".
 */
public class StubServer {

    /** The contents of learnportal.json. */
    public static class Data {
        public List<ChapterDTO> chapters;
        /** Questions by chapter id, in question order. */
        public Map<Integer, List<TestQuestionDTONoChapterDTO>> questions;
        public Integer questionOfTheDayId;
        public List<RecommendationDTO> recommendations;
        /** Product code (the second part of "PMP-KAQ-90-1499-WBUA") to the purchases it gives. */
        public Map<String, List<Purchase>> products;
        public List<Account> users;
    }

    /** A user as the server keeps it. */
    public static class Account {
        public String name;
        public String email;
        public String password;
        public List<Purchase> purchases = new ArrayList<>();
        /** Ids of the videos logged as watched, in the order logged. */
        public List<Integer> videoLogs = new ArrayList<>();
    }

    /** One sitting of a chapter test; owner is null for a guest, ended is the end order (0 while open). */
    private static class Result {
        Account owner;
        ChapterDTO chapter;
        TestResultDTO dto;
        boolean paused;
        int ended;
    }

    private static final Pattern SLIDE = Pattern.compile("/assets/slides/Chapter(\\d+)/Slide(\\d+)\\.JPG");
    private static final String VIDEO_PAGE = "<html><body><p>video</p>"
            + "<button onclick=\"Android.sendVideoFinishedEvent()\">finished</button></body></html>";

    private final ObjectMapper mapper = new ObjectMapper();
    private final Data data;
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<Integer, Result> results = new TreeMap<>();
    private int ends;
    private HttpServer server;

    private StubServer() throws IOException {
        data = mapper.readValue(StubServer.class.getResourceAsStream("/learnportal.json"), Data.class);
        for (ChapterDTO c : data.chapters) {
            c.setNumberOfQuestions(questions(c).size());
            c.setNumberOfVideos(c.getVideos().size());
            c.setNumberOfPodcasts(c.getPodcasts().size());
        }
    }

    /** Loads the data and serves it on a free port of 127.0.0.1. */
    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for Globals.REST_ENDPOINT. */
    public String restEndpoint() {
        return baseEndpoint() + "/api/";
    }

    /** The value for Globals.BASE_ENDPOINT. */
    public String baseEndpoint() {
        return "http://127.0.0.1:" + port();
    }

    /** A fresh token for the user, as auth/login would give it. */
    public synchronized String signIn(String email) {
        return token(account(email));
    }

    /** The user as users/user answers it. */
    public synchronized UserDTO user(String email) {
        return user(account(email));
    }

    /** The user's results, open and finished, oldest first (email null: the guests'). */
    public synchronized List<TestResultDTO> results(String email) {
        return results.values().stream().filter(r -> Objects.equals(r.owner == null ? null : r.owner.email, email))
                .map(r -> r.dto).collect(Collectors.toList());
    }

    public synchronized List<Integer> videoLogs(String email) {
        return account(email).videoLogs;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Object out;
            synchronized (this) {
                out = answer(ex.getRequestURI().getPath(), p, auth == null ? null : tokens.get(auth.replace("Bearer ", "")));
            }
            if (out == null) {
                code = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            } else if (out instanceof byte[]) {
                type = "image/png";
                body = (byte[]) out;
            } else if (out == VIDEO_PAGE) {
                type = "text/html";
                body = VIDEO_PAGE.getBytes(StandardCharsets.UTF_8);
            } else {
                body = mapper.writeValueAsBytes(out);
            }
        } catch (SecurityException e) {
            code = 401;
            body = "sign in first".getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Form fields and query parameters; a field sent without "=" (a null value) maps to null. */
    private static Map<String, String> params(String s) {
        Map<String, String> p = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                String[] kv = pair.split("=", 2);
                p.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : null);
            }
        }
        return p;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private Object answer(String path, Map<String, String> p, Account me) throws IOException {
        if (path.equals("/assets/static/video.html")) {
            return VIDEO_PAGE;
        }
        Matcher slide = SLIDE.matcher(path);
        if (slide.matches()) {
            ChapterDTO c = chapter(Integer.valueOf(slide.group(1)));
            int n = Integer.parseInt(slide.group(2));
            return c != null && n >= 1 && n <= c.getNumberOfSlides() ? png() : null;
        }
        switch (path.replaceFirst("^/api/", "")) {
            case "auth/register":
                return register(p);
            case "auth/login":
                return login(p);
            case "users/user":
                return user(need(me));
            case "users/update-purchases":
                return buy(need(me), p.get("skus"));
            case "meta/chapters":
                return chapters(p.get("from"), me, false);
            case "meta/only-chapters":
                return chapters(p.get("from"), me, true);
            case "questions/by-chapter":
                return byChapter(chapter(Integer.valueOf(p.get("chapterId"))), me).dto;
            case "questions/question-of-the-day":
                return data.questions.values().stream().flatMap(List::stream)
                        .filter(q -> q.getTestQuestionId().equals(data.questionOfTheDayId)).findFirst().orElse(null);
            case "responses/response":
                return respond(result(p), p);
            case "responses/pause-test":
                result(p).paused = true;
                result(p).dto.setTimeLeft(Integer.valueOf(p.get("timeLeft")));
                return result(p).dto;
            case "responses/end-test":
                return end(result(p), Integer.valueOf(p.get("timeLeft")));
            case "results/get-all-finished":
                return finished(need(me)).stream().map(r -> r.dto).collect(Collectors.toList());
            case "results/get-by-id":
                return result(p).dto;
            case "recommendations/get-all":
                return data.recommendations;
            case "video-logs/save":
                need(me).videoLogs.add(Integer.valueOf(p.get("videoId")));
                return user(me);
            default:
                return null;
        }
    }

    private static Account need(Account me) {
        if (me == null) {
            throw new SecurityException();
        }
        return me;
    }

    // ------------------------------------------------------------------ users

    private Account account(String email) {
        return data.users.stream().filter(a -> a.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private String token(Account a) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, a);
        return token;
    }

    private static TokenDTO tokenDTO(String status, String token) {
        TokenDTO t = new TokenDTO();
        t.setStatus(status);
        t.setToken(token);
        return t;
    }

    private TokenDTO register(Map<String, String> p) {
        if (account(p.get("email")) != null) {
            return tokenDTO("Email already registered", null);
        }
        Account a = new Account();
        a.name = p.get("name");
        a.email = p.get("email");
        a.password = p.get("password");
        data.users.add(a);
        return tokenDTO("success", token(a));
    }

    private TokenDTO login(Map<String, String> p) {
        Account a = account(p.get("email"));
        if (a == null || !a.password.equals(p.get("password"))) {
            return tokenDTO("Invalid email or password", null);
        }
        return tokenDTO("success", token(a));
    }

    /** Adds what each product code ("PMP-KAQ-90-1499-WBUA", comma separated) gives. */
    private UserDTO buy(Account a, String skus) {
        for (String sku : skus.split(",")) {
            for (Purchase purchase : data.products.get(sku.split("-")[1])) {
                if (!a.purchases.contains(purchase)) {
                    a.purchases.add(purchase);
                }
            }
        }
        return user(a);
    }

    /** Progress holds every chapter: its best score (0 when none) and each video's watched flag. */
    private UserDTO user(Account a) {
        UserProgressDTO progress = new UserProgressDTO();
        Map<Integer, Integer> tests = new TreeMap<>();
        Map<Integer, Map<Integer, Boolean>> videos = new TreeMap<>();
        for (ChapterDTO c : data.chapters) {
            tests.put(c.getChapterId(), 0);
            Map<Integer, Boolean> watched = new TreeMap<>();
            for (VideoDTO v : c.getVideos()) {
                watched.put(v.getVideoId(), a.videoLogs.contains(v.getVideoId()));
            }
            videos.put(c.getChapterId(), watched);
        }
        List<Result> done = finished(a);
        for (Result r : done) {
            tests.merge(r.chapter.getChapterId(), score(r), Math::max);
        }
        if (!done.isEmpty()) {
            Result last = done.get(done.size() - 1);
            progress.setLastTestScore(score(last));
            progress.setLastTestName(last.chapter.getName());
            progress.setLastScoreDifference(done.size() > 1 ? score(last) - score(done.get(done.size() - 2)) : 0);
        }
        progress.setTestsProgress(tests);
        progress.setVideosProgress(videos);
        UserDTO u = new UserDTO();
        u.setName(a.name);
        u.setPurchases(new ArrayList<>(a.purchases));
        u.setUserProgressDTO(progress);
        return u;
    }

    // ------------------------------------------------------------------ chapters

    private ChapterDTO chapter(Integer chapterId) {
        return data.chapters.stream().filter(c -> c.getChapterId().equals(chapterId)).findFirst().orElse(null);
    }

    private List<TestQuestionDTONoChapterDTO> questions(ChapterDTO c) {
        return data.questions.getOrDefault(c.getChapterId(), new ArrayList<>());
    }

    /**
     * meta/chapters lists every chapter test; meta/only-chapters the knowledge-area chapters (not
     * the practice tests, ids 12 to 15). For a signed-in user a chapter is paid when it is free or
     * bought: the videos, slides and podcasts lists need that purchase, the others the chapter's
     * own (Purchase.get(chapterId)). Guests get none paid.
     */
    private List<ChapterDTO> chapters(String from, Account me, boolean only) {
        Map<String, Purchase> byList = Map.of("VIDEOS", Purchase.PMP_VIDEOS, "SLIDES", Purchase.PMP_SLIDES,
                "PODCASTS", Purchase.PMP_PODCASTS);
        List<ChapterDTO> list = new ArrayList<>();
        for (ChapterDTO c : data.chapters) {
            Purchase own = Purchase.get(c.getChapterId());
            if (!only || own == Purchase.PMP_KNOWLEDGE_AREA_QUESTIONS) {
                Purchase needed = byList.getOrDefault(from, own);
                list.add(copy(c, me != null && (c.getFree() || me.purchases.contains(needed)), me));
            }
        }
        return list;
    }

    private ChapterDTO copy(ChapterDTO c, boolean paid, Account me) {
        ChapterDTO copy = mapper.convertValue(c, ChapterDTO.class);
        copy.setPaid(paid);
        copy.setPaused(me != null && paused(me, c) != null);
        return copy;
    }

    // ------------------------------------------------------------------ tests

    private Result paused(Account me, ChapterDTO c) {
        return results.values().stream().filter(r -> r.owner == me && r.chapter == c && r.paused && r.ended == 0)
                .findFirst().orElse(null);
    }

    /** The caller's paused result for the chapter, or a new one with no answers and the chapter's time. */
    private Result byChapter(ChapterDTO c, Account me) {
        Result r = me == null ? null : paused(me, c);
        if (r == null) {
            r = new Result();
            r.owner = me;
            r.chapter = c;
            r.dto = new TestResultDTO();
            r.dto.setTestResultId(results.size() + 1);
            r.dto.setChapterDTO(copy(c, true, null));
            r.dto.setTimeLeft(c.getDuration());
            List<TestResponseDTO> responses = new ArrayList<>();
            for (TestQuestionDTONoChapterDTO q : questions(c)) {
                TestResponseDTO t = new TestResponseDTO();
                t.setQuestionNumber(responses.size() + 1);
                t.setTestQuestionDTONoChapterDTO(q);
                responses.add(t);
            }
            r.dto.setResponses(responses);
            results.put(r.dto.getTestResultId(), r);
        }
        return r;
    }

    private Result result(Map<String, String> p) {
        return results.get(Integer.valueOf(p.get("testResultId")));
    }

    /** Stores an answer; it is correct when its letters are those of the correct response, as sets. */
    private TestResponseDTO respond(Result r, Map<String, String> p) {
        TestResponseDTO t = r.dto.getResponses().get(Integer.parseInt(p.get("questionNumber")) - 1);
        String response = p.get("response");
        t.setResponse(response);
        t.setMarked(Boolean.parseBoolean(p.get("marked")));
        t.setAttempted(response != null && !response.isEmpty());
        t.setCorrect(t.isAttempted() && letters(response).equals(letters(t.getTestQuestionDTONoChapterDTO().getCorrectResponse())));
        r.dto.setTimeLeft(Integer.valueOf(p.get("timeLeft")));
        return t;
    }

    private static TreeSet<String> letters(String s) {
        return new TreeSet<>(Arrays.asList(s.replace(" ", "").split(",")));
    }

    /** Scores the result once: correct answers in percent of the chapter's questions, rounded down. */
    private TestResultDTO end(Result r, int timeLeft) {
        if (r.ended == 0) {
            long correct = r.dto.getResponses().stream().filter(TestResponseDTO::isCorrect).count();
            int total = r.chapter.getNumberOfQuestions();
            r.dto.setScore((double) (total == 0 ? 0 : correct * 100 / total));
            r.dto.setTimeLeft(timeLeft);
            r.paused = false;
            r.ended = ++ends;
        }
        return r.dto;
    }

    private static int score(Result r) {
        return r.dto.getScore().intValue();
    }

    private List<Result> finished(Account a) {
        return results.values().stream().filter(r -> r.owner == a && r.ended > 0)
                .sorted(Comparator.comparingInt(r -> r.ended)).collect(Collectors.toList());
    }

    private static byte[] png() throws IOException {
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
