package com.dalrirex.adswappsstudio;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalrirex.adswappsstudio.ddbb.DBAds;
import com.dalrirex.adswappsstudio.interfaces.OnAdsDownloadedListener;
import com.dalrirex.adswappsstudio.objects.ObjectAds;
import com.dalrirex.virtualdiary.AppTestCase;
import com.dalrirex.virtualdiary.MainActivity;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppTestCase {

    private HttpServer adsServer;
    private String adsRoot;
    private AppCompatActivity activity;
    private ArrayList<ObjectAds> downloaded;

    @Before
    public void startAdsServer() throws IOException {
        adsServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        adsServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                if (exchange.getRequestURI().getPath().endsWith(".png")) {
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(new BufferedImage(32, 10, BufferedImage.TYPE_INT_RGB), "png", png);
                    body = png.toByteArray();
                } else {
                    body = ("{\"Success\":1,\"Result\":{\"ItemCount\":1,\"PercentShowAdsInMobilesByCategory\":100,"
                            + "\"DurationAdsInMobilesByCategory\":20000,\"Items\":[{\"ID\":\"a1\",\"Name\":\"Diary pro\","
                            + "\"Image\":\"" + adsRoot + "a1.png\",\"DatePublish\":null,\"DateExpire\":null,\"Countries\":null,"
                            + "\"HoursRange\":null,\"PercentShowAd\":100,\"AdsLink\":\"" + adsRoot + "go/a1\"}]}}").getBytes("UTF-8");
                }
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        adsServer.start();
        adsRoot = "http://127.0.0.1:" + adsServer.getAddress().getPort() + "/";
    }

    @After
    public void stopAdsServer() {
        Glide.tearDown();
        adsServer.stop(0);
    }

    @Test
    public void houseAdsAreDownloadedStoredAndShownAndTheirClickOpensTheLink() throws Exception {
        AdViewWapps adView = hostAdView();
        adView.downloadAdsDalriRex(adsRoot + "ads");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return downloaded != null;
            }
        });
        assertEquals("a1", downloaded.get(0).getIdAdd());
        assertEquals(adsRoot + "go/a1", new DBAds(activity).getAllAds().get(0).getUrl());

        adView.loadAds();    // the server's 100 % always picks the house ad
        assertEquals(View.GONE, googleAd(adView).getVisibility());
        assertEquals(adsRoot + "go/a1", clickHouseAd(adView));
    }

    @Test
    public void notPremiumUserSeesTheGoogleBanner() throws Exception {
        loginUser("ads@example.com", "secret1", false);
        MainActivity main = startFromSplash();

        AdViewWapps adView = (AdViewWapps) main.findViewById(R.id.adViewWapps);
        AdView banner = googleAd(adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(main.getString(R.string.banner_ad_unit_id_main), banner.getAdUnitId());
        assertEquals("Ad placeholder", banner.getText().toString());
        assertEquals(View.GONE, adView.findViewById(R.id.adViewDalrirex).getVisibility());
    }

    @Test
    public void houseAdIsChosenByTheRangesOfItsPercentages() throws Exception {
        AdViewWapps adView = hostAdView();
        adView.adsDownloaded(new ArrayList<ObjectAds>(), 20000, 100);
        DBAds dbAds = new DBAds(activity);
        dbAds.insertAd(ad("a", 0));
        dbAds.insertAd(ad("b", 0));
        adView.loadAds();    // ranges {0, 0}: no ad holds the draw
        assertEquals(View.VISIBLE, googleAd(adView).getVisibility());
        assertEquals(View.GONE, adView.findViewById(R.id.adViewDalrirex).getVisibility());

        dbAds.insertAd(ad("b", 100));
        adView.loadAds();    // ranges {0, 100}
        assertEquals(adsRoot + "go/b", clickHouseAd(adView));

        dbAds.deleteAdById("b");
        adView.loadAds();    // a single ad is always shown, even at 0 %
        assertEquals(adsRoot + "go/a", clickHouseAd(adView));
    }

    @Test
    public void adsDownloadedWithoutListenerFails() {
        AdViewWapps adView = new AdViewWapps(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        try {
            adView.adsDownloaded(new ArrayList<ObjectAds>(), 20000, 100);
            fail();
        } catch (Error expected) {
            assertEquals("Listener can´t be null", expected.getMessage());
        }
    }

    private AdViewWapps hostAdView() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AdViewWapps adView = new AdViewWapps(activity);
        activity.setContentView(adView);
        adView.configActivity(activity);
        adView.configGoogleAd("ca-app-pub-test");
        adView.setOnAdsDownloadedListener(new OnAdsDownloadedListener() {
            @Override
            public void onAdsDownloaded(ArrayList<ObjectAds> arrayAds) {
                downloaded = arrayAds;
            }
        });
        return adView;
    }

    private ObjectAds ad(String id, int percent) {
        ObjectAds ad = new ObjectAds();
        ad.setIdAdd(id);
        ad.setImage(adsRoot + id + ".png");
        ad.setUrl(adsRoot + "go/" + id);
        ad.setPercentShowAd(percent);
        return ad;
    }

    /** Waits for the house ad's image, taps it and returns the link it opened. */
    private String clickHouseAd(AdViewWapps adView) throws Exception {
        final ImageView image = (ImageView) adView.findViewById(R.id.adViewDalrirex);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.setOnClickListener(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.hasOnClickListeners();
            }
        });
        image.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private AdView googleAd(AdViewWapps adView) {
        ViewGroup content = (ViewGroup) adView.findViewById(R.id.contentAds);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof AdView) {
                return (AdView) content.getChildAt(i);
            }
        }
        throw new AssertionError("no Google banner");
    }
}
