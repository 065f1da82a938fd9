/*
 * Exchanges level completion times with a remote stats server by HTTP POST on background threads.
 * One server address is chosen from a static list and rotated after any failure. Submitting a
 * record posts the masked time and a checksum, then fetches all world times. A fetch reads one
 * number per difficulty and level and merges it with the stored times. A fetch may submit a local
 * best, which starts another submit-then-fetch thread; the static bestSubmitted flag allows that
 * once per process.
 */
package com.sytevan.hardpuzzlehd;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class RemoteStats {
    private final static String[] serverUrls = {
            "http://puzzle-stats.example"
    };

    /**
     * -1 means no server has been chosen yet.
     */
    private static int serverIndex = -1;
    private static RemoteStats instance;

    public static RemoteStats getInstance(Context context) {
        if(instance == null) {
            instance = new RemoteStats();
        }

        return instance;
    }

    private static String currentServer() {
        // A single URL needs no random choice; with several, the first call picks one at random
        // and later calls keep it until nextServer rotates it.
        if(serverUrls.length==1) {
            serverIndex = 0;
        } else {
            if(serverIndex == -1) {
                serverIndex = new Random().nextInt(serverUrls.length);
            }
        }

        return serverUrls[serverIndex];
    }

    private static void nextServer() {
        if(serverIndex == -1) {
            serverIndex = new Random().nextInt(serverUrls.length);
        }

        // Wraps around the list, so with one URL the index stays 0.
        serverIndex = (serverIndex+1) % serverUrls.length;
    }

    void fetchTimes() {
        new FetchTimesThread().start();
    }

    void submitRecord(int difficulty, int level, int time) {
        new RecordTimeThread(difficulty, level, time).start();
    }

    /**
     * Static, so it holds across all threads and fetches in the process.
     */
    static boolean bestSubmitted = false;

    private class RecordTimeThread extends Thread {

        private int checksum;
        private int level;
        private int difficulty;
        private int time;

        /**
         * Level and time are stored XOR-masked and the checksum is built from the masked values.
         * Example: difficulty 2, level 5, time 12345 give level 7 and time 12381, seed (10 + 37 +
         * 49 + 123 * 3) % 1000 = 465, and checksum 437.
         */
        RecordTimeThread(int nDifficulty, int nLevel, int nTime) {
            difficulty = nDifficulty;
            level = nLevel ^ nDifficulty;
            time = nTime ^ 0x64;

            int seed = (difficulty * 5 + 37 + level * 7 + (time / 100) * 3)
                    % 1000;

            checksum = seed ^ 0x64;
        }

        private synchronized void sendRecord() {
            try {
                URL url = new URL(currentServer()
                        + "/games/recordtime2.php");
                HttpURLConnection connection = (HttpURLConnection)url
                        .openConnection();
                connection.setRequestMethod("POST");

                LevelTable levels = LevelTable.getInstance();

                String data = "game=hardpuzzlehd"
                        + levels.getRequestParams() + "&d100="
                        + String.format("%d", difficulty) + "&l101="
                        + String.format("%d", level) + "&t102="
                        + String.format("%d", time) + "&v12="
                        + String.format("%d", 100) + "&c104="
                        + String.format("%d", checksum);

                connection.setDoOutput(true);
                OutputStreamWriter writer = new OutputStreamWriter(
                        connection.getOutputStream());
                writer.write(data);
                writer.flush();
                writer.close();

                // Only the first line is read, and any reply other than OK moves to the next
                // server. An empty reply gives null, which throws, and the catch rotates the
                // server the same way.
                InputStream stream = connection.getInputStream();
                String response = (new BufferedReader(new InputStreamReader(
                        stream))).readLine();
                stream.close();

                if (!response.equals("OK")) {
                    nextServer();
                }
            } catch (Exception e) {
                // Any network or parsing error also rotates the server; the record is not sent
                // again.
                nextServer();
            }
        }

        public void run() {
            // The fetch runs after the send whether or not the send succeeded.
            sendRecord();
            fetchTimes();
        }
    }

    private class FetchTimesThread extends Thread {
        private synchronized void requestTimes() {
            try {
                URL url = new URL(currentServer()
                        + "/games/gettime2.php");
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setRequestMethod("POST");

                LevelTable levels = LevelTable.getInstance();

                int d, l, maxLevel = levels.getLevelCount();

                // maxDifficulty is sent as 4, and the loop below reads difficulties 0 through 4
                // for each level number.
                String data = "game=hardpuzzlehd"
                        + levels.getRequestParams() + "&maxDifficulty="
                        + String.format("%d", 4) + "&maxLevel="
                        + String.format("%d", maxLevel) + "&version="
                        + String.format("%d", 100);

                connection.setDoOutput(true);
                OutputStreamWriter writer = new OutputStreamWriter(
                        connection.getOutputStream());
                writer.write(data);
                writer.flush();
                writer.close();

                InputStream stream = connection.getInputStream();

                // The reply is read as 5 * maxLevel numbers, all levels of one difficulty before
                // the next, each ended by a non-digit.
                for (d = 0; d < 5; d++)
                    for (l = 1; l <= maxLevel; l++) {
                        int serverTime = readNumber(stream);

                        // Table 1 is written from server results below; table 0 is only read here
                        // as the local time.
                        long worldTime = levels.scores.getScore(1, d, l),
                                bestTime = levels.scores.getScore(0, d, l);

                        // The result is the smallest non-zero of the stored table-1 time, the
                        // server time and the local table-0 time. Below 1000 counts as no time.
                        if (serverTime != 0) {
                            if (worldTime > 0)
                                worldTime = Math.min(serverTime, worldTime);
                            else
                                worldTime = serverTime;
                        }

                        // Example: server 45000, stored table-1 value 52000, local 40000 gives
                        // 45000, then 40000; that equals the local time and differs from the
                        // server's, so it is submitted and stored in table 1.
                        if (worldTime == 0)
                            worldTime = bestTime;
                        else if (bestTime > 0)
                            worldTime = Math.min(worldTime, bestTime);
                        if (worldTime < 1000)
                            worldTime = 0;

                        // A local best the server did not report is submitted once per process.
                        // Otherwise table 1 takes the server time, even when it is 0.
                        if(worldTime > 0 && worldTime == bestTime && worldTime != serverTime && !bestSubmitted) {
                            // Starts a new RecordTimeThread; its follow-up fetch will not submit
                            // again because the flag is set on the next line.
                            instance.submitRecord(d, l, (int) worldTime);
                            bestSubmitted = true;
                            levels.scores.setScore(1, d, l, worldTime);
                        } else {
                            levels.scores.setScore(1, d, l, serverTime);
                        }
                    }

                // If the reply ends early, readNumber returns 0 for each remaining entry, and 0
                // counts as no server time.
                stream.close();

            } catch (Exception e) {
                nextServer();
            }
        }

        /**
         * Builds a decimal number from digits until a non-digit or the end of the stream; that
         * ending character is consumed. Example: "1234\n56\n" yields 1234 and then 56. An empty
         * field gives 0, and an IOException returns the digits read so far.
         */
        int readNumber(InputStream stream) {
            int result = 0;
            try {
                while (true) {
                    int ch = stream.read();
                    if (ch < '0' || ch > '9')
                        break;

                    int digit = ch - '0';
                    result = result * 10 + digit;
                }
            } catch (IOException e) {
            }

            return result;
        }

        public void run() {
            requestTimes();
        }
    }
}
