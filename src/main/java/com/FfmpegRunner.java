package com;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FfmpegRunner {

    /**
     * Runs the command and waits for it to end; its output goes to the log. Returns whether it
     * exited with 0.
     */
    public static boolean runCommand(String[] command) {
        try {
            // Error output joins standard output, so one reader drains both. Reading to the end
            // before waitFor keeps a full pipe from stalling the process.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = output.readLine()) != null) {
                Log.d("ffmpeg", line);
            }
            return process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            Log.e("ffmpeg", "command failed", e);
            return false;
        }
    }
}
