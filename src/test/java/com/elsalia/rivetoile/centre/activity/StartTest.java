package com.elsalia.rivetoile.centre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elsalia.rivetoile.centre.service.CentreServerSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.host.AppHost;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private CentreServerSupport server;

    @Before
    public void startServer() throws Exception {
        server = new CentreServerSupport(application);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void splashStartsTheUpdateAndOpensTheMainScreenOnHome() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.runStartedServices(application);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(application).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("OK " + main);
    }
}
