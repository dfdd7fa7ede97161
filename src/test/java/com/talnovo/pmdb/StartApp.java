/*
 * Runs the app once against the local server and prints what the home screen shows, without
 * asserting anything. It prints the server's base URL, the activity title, the banner's texts and
 * one line per laid-out list row. The tall screen qualifier lets more rows be laid out at once.
 */
package com.talnovo.pmdb;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The start command (README): the stand-in server on loopback, the app's setting pointing at it, then
 * the app as its host starts it under Robolectric (ApplicationContext, then MainActivity), and what the
 * home screen shows printed. Not part of the test run: mvn -B -q test -Dtest=StartApp
 */
@Config(qualifiers = "w400dp-h3000dp")
public class StartApp extends AppTest {

    @Test
    public void start() {
        System.out.println("stand-in server: " + server.baseUrl());
        startApp();
        waitForHome();
        System.out.println("title: " + ((TextView) activity.findViewById(R.id.title)).getText());
        System.out.println("banner: " + texts(page().getView().findViewById(R.id.pager_container)));
        RecyclerView rows = (RecyclerView) page().getView().findViewById(R.id.recycler);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // A row whose views hold no text joins to an empty string and is skipped.
            String row = String.join(" | ", texts(rows.getChildAt(i)));
            if (!row.isEmpty())
                System.out.println("row: " + row);
        }
        System.out.println("(no screenshot is taken)");
    }
}
