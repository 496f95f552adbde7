package com.dalrirex.virtualdiary;

import android.os.Looper;

import com.dalrirex.virtualdiary.enums.TypeUser;
import com.dalrirex.virtualdiary.objects.ObjectUser;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.concurrent.Callable;
import java.util.function.Function;

import io.realm.Realm;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a stub server per test with the app pointed at it, as the start command
 * does, and the steps that many jobs begin with.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        DownloadManager.URL_SERVER_ROOT = server.getApiRoot();
        com.talrito.checkstatusapp.DownloadManager.URL_SERVER_ROOT = server.getApiRoot();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Starts a server on 127.0.0.1 that gives each path the body of answer, and points the app at
     * it, as startServer does with the stub server.
     */
    protected HttpServer answering(Function<String, String> answer) throws IOException {
        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fake.createContext("/", exchange -> {
            byte[] body = answer.apply(exchange.getRequestURI().getPath()).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fake.start();
        DownloadManager.URL_SERVER_ROOT = "http://127.0.0.1:" + fake.getAddress().getPort() + "/api/v1/";
        com.talrito.checkstatusapp.DownloadManager.URL_SERVER_ROOT = DownloadManager.URL_SERVER_ROOT;
        return fake;
    }

    /** Runs the main looper until the condition holds: AsyncTasks answer on it. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates the account on the stub server and stores it as the logged user, as a login does. */
    protected ObjectUser loginUser(String email, String pass, boolean premium) throws Exception {
        String hash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(pass.getBytes())));
        post("user/createaccount", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("Form_Name", "Test User").addFormDataPart("Form_Telephone", "600000000")
                .addFormDataPart("Form_Email", email).addFormDataPart("Form_PassW", hash)
                .addFormDataPart("Form_Country", "Spain"));
        JSONObject result = new JSONObject(post("user/login", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("username", email).addFormDataPart("password", hash))).getJSONObject("Result");

        ObjectUser user = new ObjectUser();
        user.setIduser(result.getString("ID"));
        user.setEmail(email);
        user.setPass(hash);
        user.setNameLastName("Test User");
        user.setTypeUser(TypeUser.USER.value());
        if (premium) {
            post("user/updatetypeuser", new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("IDUser", user.getIduser()).addFormDataPart("Type_User", "" + TypeUser.PREMIUM.value()));
            user.setTypeUser(TypeUser.PREMIUM.value());
        }

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insertOrUpdate(user);
        realm.commitTransaction();
        return user;
    }

    /** Saves a note of the user on the stub server, as the app's newnote does. */
    protected void addServerNote(ObjectUser user, String title, String text, int highlighted) throws Exception {
        post("user/newnote", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("IDUser", user.getIduser()).addFormDataPart("Title", title)
                .addFormDataPart("ContentHTML", "<p>" + text + "</p>").addFormDataPart("ContentSerialized", "")
                .addFormDataPart("Highlighted", "" + highlighted));
    }

    /** Posts a form to the stub server and returns its answer. */
    protected String post(String path, MultipartBody.Builder form) throws Exception {
        Request request = new Request.Builder().url(server.getApiRoot() + path).post(form.build()).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /** Starts the app from its launcher and returns the MainActivity that the splash opens. */
    protected MainActivity startFromSplash() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();
        return main;
    }
}
