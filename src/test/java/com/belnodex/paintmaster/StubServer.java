package com.belnodex.paintmaster;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belnodex.paintmaster.network.MultipartUtility;

import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the stand-in server that Maven starts (stubs/AppServer.java): waits for it,
 * seeds it through its own endpoints, reads its log, and runs the main looper until the app's
 * replies have arrived.
 */
final class StubServer {
    static final String APP = "https://api.artboard.example/app/";
    private static final AtomicLong names = new AtomicLong(System.nanoTime() % 1000000);

    private StubServer() {
    }

    static void await() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            try (Socket ignored = new Socket("127.0.0.1", 443)) {
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(200);
            }
        }
        fail("the stand-in server is not running on 127.0.0.1:443");
    }

    static String newName() {
        return "user" + names.incrementAndGet();
    }

    static JSONObject post(String endpoint, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(APP + endpoint).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    static void register(String username, String password) throws Exception {
        post("UserRegister.php", new JSONObject().put("username", username).put("password", password).toString());
    }

    static JSONObject uploadImage(String username) throws Exception {
        File file = File.createTempFile("upload", ".jpg");
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        MultipartUtility multipart = new MultipartUtility(APP + "UploadPaintImage.php", "UTF-8");
        multipart.addFormField("username", username);
        multipart.addFilePart("image", file);
        return new JSONObject(multipart.finish());
    }

    static String log() throws Exception {
        return Files.readString(new File(System.getProperty("stub.dir"), "server.log").toPath());
    }

    /** Runs the main looper until the condition holds, as the app's network replies come back. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for the server's reply");
    }
}
