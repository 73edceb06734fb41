/*
 * Runs an external command and returns its collected output as one string. execCommand starts the
 * process and passes it to readProcessOutput, which reads stdout on the calling thread and stderr
 * on a helper thread through readLines, then joins the two. An IOException or interruption is
 * logged and becomes an empty string, so callers cannot tell a failure from a command that printed
 * nothing.
 */
package com.selrerel.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 系统进程工具类
 *
 */
public class ProcessUtil {

    public static String execCommand(String command) {
        String result = "";
        try {
            // exec splits the string on whitespace and runs it without a shell, so pipes,
            // redirects and quoting are not interpreted.
            Process process = Runtime.getRuntime().exec(command);
            result = readProcessOutput(process);
        } catch (IOException e) {
            LogUtil.logError(LogUtil.TAG, e.getMessage());
        }

        return result;
    }

    private static String readProcessOutput(Process process) {
        StringBuilder sb = new StringBuilder();
        BufferedReader brInputSuccess = null;
        BufferedReader brInputError = null;
        try {
            brInputSuccess = new BufferedReader(new InputStreamReader(process.getInputStream()));
            brInputError = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            // All stdout lines come first, then all stderr lines, each ending in '\n'. They are
            // not interleaved as the process wrote them. stderr is drained on its own thread while
            // stdout is read, so a process that fills the stderr pipe first cannot block.
            final BufferedReader errorReader = brInputError;
            final StringBuilder errorLines = new StringBuilder();
            // A one-element array lets the helper thread hand back its failure, since locals
            // captured by the anonymous class must be final.
            final IOException[] errorFailure = new IOException[1];
            Thread errorDrain = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        readLines(errorReader, errorLines);
                    } catch (IOException e) {
                        errorFailure[0] = e;
                    }
                }
            });
            errorDrain.start();
            readLines(brInputSuccess, sb);
            // join returns once stderr has reached end of stream, and makes the helper's writes to
            // errorLines visible here.
            errorDrain.join();
            if (errorFailure[0] != null) {
                // A stderr read failure discards everything collected and yields "" like any other
                // error.
                throw errorFailure[0];
            }
            sb.append(errorLines);
            return sb.toString();
        } catch (IOException | InterruptedException e) {
            LogUtil.logDebug(LogUtil.TAG, e.getMessage());
            return "";
        } finally {
            try {
                if (brInputSuccess != null) {
                    brInputSuccess.close();
                }
                if (brInputError != null) {
                    brInputError.close();
                }
            } catch (Exception e) {
            }
        }
    }

    private static void readLines(BufferedReader reader, StringBuilder sb) throws IOException {
        String line = "";
        // readLine drops line terminators; each line gets '\n' back, so a last line without a
        // newline still gains one.
        while ((line = reader.readLine()) != null) {
            sb.append(line).append('\n');
        }
    }
}
