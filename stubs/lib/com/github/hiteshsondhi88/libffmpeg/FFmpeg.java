// Stand-in for FFmpegAndroid's FFmpeg: instead of the bundled Android binary it runs the ffmpeg
// found on PATH (Debian's package), one command at a time, in an AsyncTask.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.AsyncTask;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static FFmpeg instance;

    private ExecuteTask task;

    private FFmpeg() {
    }

    /**
     * The context is ignored here, whereas the library's FFmpeg keeps it to find the binary it
     * installs in the app's storage.
     */
    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Runs `ffmpeg -version` and waits for it: onSuccess() if it exits with 0, onFailure() otherwise. Throws when
     * there is no ffmpeg to start at all.
     */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        int exit;
        try {
            Process process = start(Arrays.asList("ffmpeg", "-version"));
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (reader.readLine() != null) {
            }
            exit = process.waitFor();
        } catch (IOException e) {
            throw new FFmpegNotSupportedException(e.getMessage());
        } catch (InterruptedException e) {
            exit = -1;
        }
        if (exit == 0) {
            handler.onSuccess();
        } else {
            handler.onFailure();
        }
    }

    /** Runs ffmpeg with these arguments (the program name not included). */
    public void execute(String[] cmd, ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (isFFmpegCommandRunning()) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(cmd));
        task = new ExecuteTask(command, handler);
        task.execute();
    }

    /** Whether a command is running. */
    public boolean isFFmpegCommandRunning() {
        return task != null && !task.isCancelled() && task.getStatus() != AsyncTask.Status.FINISHED;
    }

    /** Kills the running command; its handler gets no further callback. */
    public void killRunningProcesses() {
        if (task != null) {
            task.cancel(true);
            Process process = task.process;
            if (process != null) {
                process.destroy();
            }
        }
    }

    private static Process start(List<String> command) throws IOException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Nothing is ever typed to ffmpeg: closing its input keeps it from waiting for keys.
        process.getOutputStream().close();
        return process;
    }

    private static class ExecuteTask extends AsyncTask<Void, String, Integer> {

        private final List<String> command;
        private final ExecuteBinaryResponseHandler handler;
        private final StringBuilder output = new StringBuilder();
        volatile Process process;

        ExecuteTask(List<String> command, ExecuteBinaryResponseHandler handler) {
            this.command = command;
            this.handler = handler;
        }

        @Override
        protected void onPreExecute() {
            handler.onStart();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                process = start(command);
                // readLine also splits at '\r', which ends ffmpeg's progress lines.
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    publishProgress(line);
                }
                return process.waitFor();
            } catch (IOException | InterruptedException e) {
                return -1;
            }
        }

        @Override
        protected void onProgressUpdate(String... lines) {
            handler.onProgress(lines[0]);
        }

        @Override
        protected void onPostExecute(Integer exit) {
            if (exit == 0) {
                handler.onSuccess(output.toString());
            } else {
                handler.onFailure(output.toString());
            }
            handler.onFinish();
        }
    }
}
