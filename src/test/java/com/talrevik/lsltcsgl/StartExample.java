/*
 * Prints instead of asserting: it shows the game class, runs Init and then Login, and prints the
 * first activity still queued, throwing NullPointerException if Login started none.
 */
package com.talrevik.lsltcsgl;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start (README): the backend stand-in runs, MainActivity is launched as Android
 * launches it, and Unity's part calls Init, then Login. Each message Unity receives is printed by
 * the Unity stand-in; the screen that opens is printed here. Not part of the test command.
 */
public class StartExample extends GameTestCase {

    @Test
    public void start() {
        System.out.println("Started " + game.getClass().getName());
        game.Init("");
        unity("OnInitCallBack");
        game.Login("");
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("Screen opened: " + screen.getComponent().getClassName());
    }
}
