/*
 * Base class for UI tests. Each test gets a newly launched MainActivity that is finished
 * afterwards, and key sends a key code straight to onKeyDown.
 */
package com.brivetor.live;

import android.view.KeyEvent;

import app.compat.ContentRepository;

import org.junit.After;
import org.junit.Before;

import stubs.StandIns;

/** Each test starts the app afresh with the stand-ins answering, and ends it. */
public abstract class AppTest {
    StandIns standIns;
    MainActivity a;

    @Before
    public void launch() {
        standIns = TestSupport.standIns();
        standIns.streams.referers.clear();
        standIns.license.calls.clear();
        // category is static and outlives a single test, so it is reset before each launch.
        ContentRepository.category = 1;
        a = TestSupport.launch();
    }

    @After
    public void finish() {
        TestSupport.finish();
    }

    void key(int code) {
        a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }
}
