package com.torratec.installtool;

import android.os.Looper;

import com.torratec.installtool.userinterface.MainSettings;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import gateway.GatewayServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Points the app at the stand-ins in stubs/ (started once per Robolectric sandbox) and lets a test
 * wait for work that other threads post to the main looper.
 */
public class TestSupport {
    public static final String TEMPO_DATA = "stubs/sweetblue/tempo.json";
    private static BackendServer backend;
    private static GatewayServer gateway;

    static {
        // On Android, Retrofit delivers callbacks on the main looper; it decides so by the VM name.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        // ApiClient reads its base URL once, and screens such as the Field Tool call it on opening.
        try {
            backend();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static synchronized BackendServer backend() throws Exception {
        if (backend == null) {
            backend = BackendServer.start(0, "stubs/backend/data.json");
            System.setProperty("installtool.api", "http://127.0.0.1:" + backend.getPort() + "/");
        }
        return backend;
    }

    /** Starts the gateway stand-in and stores its address in the app's settings. */
    public static synchronized GatewayServer gateway() throws Exception {
        if (gateway == null) {
            gateway = GatewayServer.start(0, "stubs/gateway/data.json");
        }
        MainSettings.setGatewayIP("127.0.0.1");
        MainSettings.setGatewayPort(gateway.getPort());
        return gateway;
    }

    public static void tempoNearby(boolean nearby) {
        if (nearby) {
            System.setProperty("installtool.tempo", TEMPO_DATA);
        } else {
            System.clearProperty("installtool.tempo");
        }
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
