package com.elsalia.rivetoile.centre.service;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.elsalia.rivetoile.centre.CentreApplication;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import stubs.host.AppHost;
import stubs.server.CentreServer;

/**
 * For each test: the server stand-in on a copy of its data, and the broadcasts that the services send.
 */
public class CentreServerSupport extends ExternalResource {

    public Application application;
    public File folder;
    private CentreServer server;
    public final List<Intent> broadcasts = new ArrayList<>();

    @Override
    protected void before() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // The support library's LocalBroadcastManager outlives each test's application: a new one
        // keeps the receivers of an earlier test's screens from answering this test's broadcasts.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        folder = Files.createTempDirectory("centre-server").toFile();
        for (String sub : new String[]{"data", "files"}) {
            new File(folder, sub).mkdirs();
            for (File file : new File("stubs/server", sub).listFiles()) {
                Files.copy(file.toPath(), new File(new File(folder, sub), file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        server = new CentreServer(8765, folder);
        server.start();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"CONFIG", "INFOS_PRATIQUES", "CARTE_CADEAU", "CARTE_FIDELITE", "SERVICES", "ACTU",
                "BOUTIQUE", "BOUTIQUE_IMAGES", "OUVERTURE", "DOWNLOAD_PDF_INFO_PRATIQUE", "DOWNLOAD_PDF_CARTE_FIDELITE"}) {
            filter.addAction("com.elsalia.rivetoile.centre.service.action." + (action.startsWith("DOWNLOAD") ? "" : "UPDATE_") + action);
        }
        LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    /** Stops the server once the background tasks and broadcasts still pending are done, so none reaches the next test. */
    @Override
    protected void after() {
        long end = System.currentTimeMillis() + 300;
        AppHost.idleUntil(() -> System.currentTimeMillis() > end);
        server.stop();
    }

    /** The app's update of all its data, run against the server. */
    public void sync() {
        ((CentreApplication) application).updateAllDatas();
        AppHost.runStartedServices(application);
    }

    public List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : broadcasts) {
            actions.add(intent.getAction().replace("com.elsalia.rivetoile.centre.service.action.", ""));
        }
        return actions;
    }
}
