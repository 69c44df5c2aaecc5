package com.bradano.cctv;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Properties;

import standin.dvr.DvrStandIn;

/**
 * The README's start (mvn -Pstart test, not part of the test run): the DVR stand-in on its configured port,
 * then the app from its launcher; saves target/board.png and prints the texts on screen.
 * -Dapp.qualifiers=xlarge-land starts it as a tablet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // An empty value keeps the default phone qualifiers.
        String qualifiers = System.getProperty("app.qualifiers", "");
        if (!qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        Properties cfg = AppRunner.dvrConfig();
        // Fixed ports from the configuration. A missing key makes parseInt throw before anything
        // starts.
        DvrStandIn dvr = DvrStandIn.start(cfg, Integer.parseInt(cfg.getProperty("dahua.port")),
                Integer.parseInt(cfg.getProperty("raysharp.port")));
        try {
            Activity board = AppRunner.launch();
            AppRunner.idle(3000);
            File shot = new File("target/board.png");
            AppRunner.screenshot(board, shot);
            System.out.println("Started " + board.getClass().getSimpleName() + ", screenshot " + shot.getAbsolutePath());
            System.out.println("Texts on screen: " + AppRunner.texts(board.getWindow().getDecorView()));
        } finally {
            // Closed even when the launch fails, which frees its ports.
            dvr.close();
        }
    }
}
