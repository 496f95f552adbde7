/*
 * Tests AdViewWapps, the view that shows either a Google banner or a house ad taken from DBAds,
 * under Robolectric against the test server of AppTestCase. hostAdView builds an activity that
 * holds the view, configures it and sets a listener that stores the downloaded list in the
 * downloaded field, which the first test polls with waitFor. googleAd and clickHouseAd read back
 * which kind of ad is visible and, for a house ad, the link its tap opens. Glide is torn down
 * after each test.
 */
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

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppTestCase {

    /**
     * Set by hostAdView; DBAds opens on it and clickHouseAd reads the intents it started, so
     * hostAdView must run before either is used.
     */
    private AppCompatActivity activity;
    /**
     * Stays null until the listener fires, and the wait below uses that change from null to a list
     * as its only signal that the download ended.
     */
    private ArrayList<ObjectAds> downloaded;

    @After
    public void stopGlide() {
        Glide.tearDown();
    }

    @Test
    public void houseAdsAreDownloadedStoredAndShownAndTheirClickOpensTheLink() throws Exception {
        AdViewWapps adView = hostAdView();
        // The call returns before the list arrives, so the test waits on the listener instead of
        // checking right away.
        adView.downloadAdsDalriRex(server.getApiRoot() + "ads");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return downloaded != null;
            }
        });
        assertEquals(2, downloaded.size());
        // Reading the second ad back from DBAds shows that the download was also written to the
        // database, not only handed to the listener.
        assertEquals("https://example.com/house-ad-2", new DBAds(activity).getAllAds().get(1).getUrl());

        adView.loadAds();    // the server's 100 % always picks a house ad
        // When a house ad is picked, the Google banner is hidden.
        assertEquals(View.GONE, googleAd(adView).getVisibility());
        assertTrue(clickHouseAd(adView).startsWith("https://example.com/house-ad-"));
    }

    @Test
    public void notPremiumUserSeesTheGoogleBanner() throws Exception {
        loginUser("ads@example.com", "secret1", false);
        // MainActivity is reached from the splash screen, so it configures its own AdViewWapps as
        // the app does.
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
        // Calls adsDownloaded directly with an empty list, so the test fills DBAds itself; 100 is
        // the same value that makes the server case pick a house ad.
        adView.adsDownloaded(new ArrayList<ObjectAds>(), 20000, 100);
        DBAds dbAds = new DBAds(activity);
        dbAds.insertAd(ad("1", 0));
        dbAds.insertAd(ad("2", 0));
        adView.loadAds();    // ranges {0, 0}: no ad holds the draw
        assertEquals(View.VISIBLE, googleAd(adView).getVisibility());
        assertEquals(View.GONE, adView.findViewById(R.id.adViewDalrirex).getVisibility());

        // Inserting id 2 again replaces the earlier row: after deleting 2 only ad 1 is left. With
        // ranges {0, 100}, ad 1 covers nothing and ad 2 covers the whole draw, so its link opens.
        dbAds.insertAd(ad("2", 100));
        adView.loadAds();    // ranges {0, 100}
        assertEquals("https://example.com/2", clickHouseAd(adView));

        dbAds.deleteAdById("2");
        adView.loadAds();    // a single ad is always shown, even at 0 %
        assertEquals("https://example.com/1", clickHouseAd(adView));
    }

    @Test
    public void adsDownloadedWithoutListenerFails() {
        // No listener is set here, which is what makes adsDownloaded throw.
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
        ad.setImage(server.getApiRoot() + "ads/" + id + ".png");
        ad.setUrl("https://example.com/" + id);
        ad.setPercentShowAd(percent);
        return ad;
    }

    /** Waits for the house ad's image, taps it and returns the link it opened. */
    private String clickHouseAd(AdViewWapps adView) throws Exception {
        final ImageView image = (ImageView) adView.findViewById(R.id.adViewDalrirex);
        assertEquals(View.VISIBLE, image.getVisibility());
        // Clearing the click listener first means the wait only ends once the image load for the
        // ad now shown has set a new listener.
        image.setOnClickListener(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.hasOnClickListeners();
            }
        });
        image.performClick();
        // The tap starts an ACTION_VIEW intent whose data is the ad's link.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private AdView googleAd(AdViewWapps adView) {
        ViewGroup content = (ViewGroup) adView.findViewById(R.id.contentAds);
        // The banner is found by type among the children of contentAds, with an AssertionError
        // when none is there.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof AdView) {
                return (AdView) content.getChildAt(i);
            }
        }
        throw new AssertionError("no Google banner");
    }
}
