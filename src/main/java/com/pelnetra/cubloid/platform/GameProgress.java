/*
 * Keeps the player's best score for each level in a map keyed by level index 0, 1, 2 and so on,
 * and works out the unlocked level, current level, world and stage from its size. Scores come from
 * a private file named R.string.saved_game plus ".svd" with one integer per line, or from cloud
 * snapshot text in the same layout. saveTarget records which source was loaded and decides where
 * recordScore writes. Loads end in refresh, which shows the main menu on success or falls back to
 * the local file.
 */
package com.pelnetra.cubloid.platform;

import android.content.Context;
import android.util.SparseArray;

import com.pelnetra.cubloid.Cubloid;
import com.pelnetra.cubloid.R;
import com.pelnetra.cubloid.screen.MainMenuScreen;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.SortedMap;
import java.util.TreeMap;

public final class GameProgress {
    /**
     * Keyed by level index, and level 17 carries two ids; the ids are only passed on to
     * CloudSaveClient.unlockAchievement.
     */
    private static final SparseArray<String[]> achievementIds = new SparseArray<String[]>() {{
        put(2, new String[]{"CgkIzLHzwqoLEAIQAg"});
        put(8, new String[]{"CgkIzLHzwqoLEAIQAw"});
        put(14, new String[]{"CgkIzLHzwqoLEAIQBA"});
        put(17, new String[]{"CgkIzLHzwqoLEAIQBQ", "CgkIzLHzwqoLEAIQBg"});
        put(26, new String[]{"CgkIzLHzwqoLEAIQBw"});
    }};


    private final SortedMap<Integer, Integer> scores = new TreeMap<Integer, Integer>();
    private final Cubloid activity;
    /**
     * Null until a load runs, and while it is null recordScore writes nowhere.
     */
    public SaveTarget saveTarget;
    public boolean loaded = false;
    public int currentLevel;

    public GameProgress(Cubloid cubloid) {
        activity = cubloid;
    }

    public final LevelState levelState(int levelIndex) {
        // Keys stay contiguous from 0, so the size counts passed levels: with 5 scores, levels 0
        // to 4 are PASSED, level 5 is CURRENT and level 6 onward is LOCKED.
        return (levelIndex < scores.size()
                ? LevelState.PASSED
                : (levelIndex == scores.size()
                ? LevelState.CURRENT
                : LevelState.LOCKED));
    }

    public final String loadScores(boolean forUpload) {
        // Cleared first, so a missing file leaves no scores and the player starts at level 0.
        scores.clear();
        File file = activity.getApplicationContext().getFileStreamPath(activity.getString(R.string.saved_game) + ".svd");
        if (file.exists()) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(activity.openFileInput(activity.getString(R.string.saved_game) + ".svd")))) {
                String line;
                int count = 0;

                while ((line = reader.readLine()) != null) {
                    scores.put(count++, Integer.parseInt(line));
                }
            } catch (Exception ex) { // error reading file
                scores.clear();
                activity.getApplicationContext().getFileStreamPath(activity.getString(R.string.saved_game) + ".svd").delete();
            }
        }

        currentLevel = unlockedCount();

        // For upload, the joined scores are returned, and loaded/refresh are skipped.
        // With no scores it falls through and returns null, with the target left as CLOUD.
        if (forUpload) {
            saveTarget = SaveTarget.CLOUD;
            if (scores.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (Integer score : scores.values()) {
                    builder.append(Integer.toString(score)).append("\n");
                }
                // Drops the trailing newline: scores 12 and 9 give 12, a newline, then 9 with
                // nothing after it.
                return builder.substring(0, builder.length() - 1);
            }
        } else {
            saveTarget = SaveTarget.LOCAL;
        }

        loaded = true;
        // refresh(true) never calls back into loadScores, so a refresh(false) that leads here
        // cannot loop.
        refresh(true);

        return null;
    }

    public void syncFromCloud() {
        activity.cloudSave.loadSnapshot();
    }

    public void applyCloudScores(String data) {
        // the cloud has the saved game
        activity.setNextScreen(new MainMenuScreen(activity));

        scores.clear();
        // Each line must parse as an integer; otherwise a NumberFormatException propagates to the
        // caller.
        String[] lines = data.split("\n");
        for (int i = 0; i < lines.length; i++) {
            scores.put(i, Integer.parseInt(lines[i]));
        }

        currentLevel = unlockedCount();

        saveTarget = SaveTarget.CLOUD;

        loaded = true;

        refresh(true);
    }

    public void leaveCloud() {
        if (loaded) {
            if (saveTarget == SaveTarget.CLOUD) {
                // Only a session backed by the cloud is replaced by the local file; a local
                // session is left as it is.
                loadScores(false);
            }
        }
    }

    public void refresh(boolean succeeded) {
        if (succeeded) {
            activity.setNextScreen(new MainMenuScreen(activity));
        } else {
            loadScores(false);
        }
    }

    public int unlockedCount() {
        // Capped at levelCount - 1 so the last level stays the frontier: with 27 levels and 30
        // scores this gives 26.
        return Math.min(scores.size(), activity.levelCount - 1);
    }

    public int lastUnlockedWorld() {
        // Nine levels per world, so 20 unlocked levels give world 2.
        return unlockedCount() / 9;
    }

    public int currentWorld() {
        return currentLevel / 9;
    }

    public int currentStage() {
        // Three stages of three levels each per world: level 22 is in world 2 at offset 4, which
        // is stage 1.
        return (currentLevel - currentWorld() * 9) / 3;
    }

    public final void recordScore(int number, int score) {
        // Levels beyond the frontier are ignored; because number is at most the map size, a new
        // key extends the keys without a gap.
        if (number <= unlockedCount()) {
            // Reaching the frontier moves currentLevel on, except on the last level, where it
            // would pass the cap.
            if (number < (activity.levelCount - 1) && number == unlockedCount()) {
                currentLevel++;
            }

            // Lower scores are better: a score replaces the stored one only if it is strictly
            // smaller, and the first score for a level is always stored.
            if ((scores.containsKey(number) && score < scores.get(number) || !scores.containsKey(number))) {
                scores.put(number, score);
                StringBuilder builder = new StringBuilder();
                for (Integer value : scores.values()) {
                    builder.append(Integer.toString(value)).append("\n");
                }

                // Overwrites the whole file; its trailing newline is harmless because readLine
                // yields no extra line for it.
                if (saveTarget == SaveTarget.LOCAL) { // save to the local device
                    try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(activity.openFileOutput(activity.getString(R.string.saved_game) + ".svd", Context.MODE_PRIVATE)))) {
                        writer.write(builder.toString());
                    } catch (Exception ex) {
                    }
                } else if (saveTarget == SaveTarget.CLOUD) { // save to the cloud
                    activity.cloudSave.saveSnapshot(builder.toString());

                    // Under CLOUD, each stored score for a level sends that level's achievement
                    // ids again.
                    String[] achievements = achievementIds.get(number);
                    if (achievements != null) {
                        for (String achievement : achievements) {
                            activity.cloudSave.unlockAchievement(achievement);
                        }
                    }
                }
            }
        }
    }

    public void uploadAchievements() {
        // Walks the sparse array by position and sends ids only for levels that the current scores
        // mark PASSED.
        for (int i = 0; i < achievementIds.size(); i++) {
            int key = achievementIds.keyAt(i);

            String[] achievements = achievementIds.get(key);
            if (achievements != null && levelState(key) == LevelState.PASSED) {
                for (String id : achievements) {
                    activity.cloudSave.unlockAchievement(id);
                }
            }
        }
    }

    public enum LevelState {
        PASSED, CURRENT, LOCKED
    }

    public enum SaveTarget {
        LOCAL, CLOUD
    }
}
