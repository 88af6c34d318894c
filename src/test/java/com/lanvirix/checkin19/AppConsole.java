/*
 * Runs the app interactively under Robolectric as a JUnit test. It starts the local ApiServer,
 * opens the launcher screen and prints the screen, then reads one command per line from standard
 * input until quit or the end of input. Each command acts through AppDriver, and afterwards any
 * intents sent outside the app and the new screen text are printed.
 */
package com.lanvirix.checkin19;

import android.app.Activity;
import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The README's start command runs this: the app in its host (Robolectric), pointed at the API
 * stand-in on 127.0.0.1, opened at the manifest's launcher screen as Android would. It prints
 * what the screen shows, then takes a person's actions from standard input, one a line:
 * tap ID|TEXT, type ID TEXT, pick ID POSITION (a spinner, or "number" for the number picker),
 * date YYYY-MM-DD HH:MM, scan TEXT, wait SECONDS, back, quit.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConsole {

    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver();
        System.out.println("API stand-in: " + AppDriver.startApi());
        app.launchApp();
        System.out.print(app.screenText());

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        int sentOutside = 0;
        while ((line = in.readLine()) != null) {
            // Splitting into at most three words keeps the rest of a type command, spaces
            // included, as its text.
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "quit":
                        return;
                    case "tap":
                        // The target is everything after tap, so text with spaces, such as a place
                        // name, can be tapped; words[1] would hold only its first word.
                        app.tap(line.trim().substring(4).trim());
                        break;
                    case "type":
                        app.type(words[1], words.length > 2 ? words[2] : "");
                        break;
                    case "pick":
                        if (words[1].equals("number")) {
                            // The number picker is searched for inside the dialog on top; with no
                            // dialog this throws, and the catch below prints the error.
                            find(app.dialog().getWindow().getDecorView(), NumberPicker.class).setValue(Integer.parseInt(words[2]));
                        } else {
                            Spinner spinner = app.view(words[1]);
                            spinner.setSelection(Integer.parseInt(words[2]));
                        }
                        // Settling runs the main-thread messages and screen changes that the new
                        // selection sets off.
                        app.settle();
                        break;
                    case "date":
                        pickDate(app, words[1], words.length > 2 ? words[2] : "00:00");
                        break;
                    case "scan":
                        Activity scanner = app.current();
                        // Reflection calls the current screen's handleResult(String) the way a
                        // scan result would reach it. A screen without that method throws
                        // NoSuchMethodException, which is printed. A bare scan passes the empty
                        // string.
                        scanner.getClass().getMethod("handleResult", String.class).invoke(scanner, words.length > 1 ? line.trim().substring(5) : "");
                        app.settle();
                        break;
                    case "wait":
                        app.waitFor(Duration.ofSeconds(Long.parseLong(words[1])));
                        break;
                    case "back":
                        app.back();
                        break;
                    // A blank line does nothing except reprint the screen.
                    case "":
                        break;
                    default:
                        System.out.println("? tap ID|TEXT, type ID TEXT, pick ID|number POSITION, date YYYY-MM-DD HH:MM, scan TEXT, wait SECONDS, back, quit");
                        // An unknown command prints the usage and skips the reprint.
                        continue;
                }
            } catch (Exception e) {
                // A failed command is reported, and the loop moves on to the next line.
                System.out.println("! " + e);
            }
            // sentOutside counts the outside intents already printed, so each one is printed once.
            while (sentOutside < app.outside.size()) {
                System.out.println("-> sent outside the app: " + app.outside.get(sentOutside++));
            }
            System.out.print(app.screenText());
        }
    }

    private static void pickDate(AppDriver app, String date, String time) {
        Dialog dialog = app.dialog();
        String[] d = date.split("-");
        String[] t = time.split(":");
        DatePicker datePicker = find(dialog.getWindow().getDecorView(), DatePicker.class);
        TimePicker timePicker = find(dialog.getWindow().getDecorView(), TimePicker.class);
        // A dialog may hold only one of the two pickers; the part of the input for the missing one
        // is ignored.
        if (datePicker != null) {
            // DatePicker months count from zero, so month 3 in the input is passed as 2.
            datePicker.updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
        }
        if (timePicker != null) {
            timePicker.setHour(Integer.parseInt(t[0]));
            timePicker.setMinute(Integer.parseInt(t[1]));
        }
        app.settle();
    }

    /**
     * Searches depth first, the root included, and returns the first view of the given type, or
     * null when there is none.
     */
    static <T> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
