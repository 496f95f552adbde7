package com.dalrirex.adswappsstudio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.dalrirex.adswappsstudio.ddbb.DBAds;
import com.dalrirex.adswappsstudio.interfaces.OnAdsDownloadedListener;
import com.dalrirex.adswappsstudio.objects.ObjectAds;
import com.dalrirex.adswappsstudio.util.Consts;

import java.util.ArrayList;
import java.util.Random;

public class AdViewWapps extends RelativeLayout {

    private static final String TAG = "AdView";

    private Context context;                          //Contexto de la aplicación
    private DBAds dbAds;                              //Base de datos local
    private static DownloadManager downloadManager;   //Descargador de Ads de DalriRex
    private ImageView adViewDalrirex;              //Imagen que contendra el anuncio
    private RelativeLayout contentAd;                 //Layout que contiene los anuncios
    private Activity activity;                        //Actividad donde se muestra el anuncio
    private AdView adViewGoogle;                      //Anuncio de google
    private OnAdsDownloadedListener listenerDownloadedAds; //Listener de anuncios descargados
    private static CountDownTimer countDownTimer;
    /**
     * Both values are static. adsDownloaded overwrites them for every instance, not just this one.
     */
    private static int durationAdDalriRex = Consts.MILISECONS_DURATION_AD_WAPPS;     //Tiempo que estara en pantalla el anuncio - Por defecto 20 segundos
    private static int percentShowAdDalriRex = Consts.PERCENT_SHOW_ADS_WAPPS;     //Porcentaje de veces que se mostrara el anuncio de DalriRex

    public AdViewWapps(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public AdViewWapps(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public AdViewWapps(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    protected void init() {
        inflate(context, R.layout.ad_view, this);
        contentAd = (RelativeLayout) findViewById(R.id.contentAds);
        adViewDalrirex  = (ImageView) findViewById(R.id.adViewDalrirex);
        dbAds = new DBAds(context);
        // downloadManager is static, so each new view replaces the one shared by all instances.
        downloadManager = new DownloadManager(context);
    }

    public void configActivity(Activity activity){
        this.activity = activity;
    }

    public void configGoogleAd(String idAd){
        MobileAds.initialize(context, idAd);

        // The banner is built with the activity, so configActivity must be called before this.
        adViewGoogle = new AdView(activity);
        adViewGoogle.setAdSize(AdSize.BANNER);
        adViewGoogle.setAdUnitId(idAd);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adViewGoogle.setLayoutParams(layoutParams);
        contentAd.addView(adViewGoogle);
    }

    /**
     * Requires configGoogleAd to have run first, because adViewGoogle is null until then.
     */
    private void loadAdOfGoogle(){
        adViewDalrirex.setVisibility(View.GONE);
        adViewGoogle.setVisibility(View.VISIBLE);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("24BB8B7EEA74C2AD8011CB28BF34095B").build();

        adViewGoogle.loadAd(adRequest);
    }

    /*********** Gestiones de ciclo de vida del Anuncio ***********/

    public void OnPause(){
        if (countDownTimer != null){
            Log.e(TAG, "Contador cancelado");
            countDownTimer.cancel();
        }
        if (adViewGoogle != null){
            adViewGoogle.pause();
        }
    }

    public void OnDestroy(){
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
        if (adViewGoogle != null){
            adViewGoogle.destroy();
        }
    }

    public void OnResume(){
        if (adViewGoogle != null){
            adViewGoogle.resume();
        }
    }

    /*********** Mostrar Anuncio ***********/

    /**
     * Comprueba en que rango se encuentra un numero
     * @param ranges Limites superiores acumulados de cada rango
     * @param number Numero a buscar
     * @return Posición del rango que contiene el numero, o -1 si no esta en ninguno
     */
    private int positionInRange(int[] ranges, int number){
        if (ranges.length == 0)
            return -1;
        int previous = 0;                                   //Numero anterior
        for (int i = 0; i < ranges.length; i++){
            // Ranges are (previous, ranges[i]]. With {30, 70, 100}, 30 gives 0, 31 gives 1 and 71
            // gives 2. A number of 0 or less, or above the last bound, gives -1.
            if (number > previous && number <= ranges[i]){  //Numero superior al inicio y igual o inferior al final
                return i;                                   //El numero está entre el rango definido en la posición i de ranges
            }
            previous = ranges[i];
        }
        return -1;
    }

    /**
     * Carga los anuncions de DalriRex en el anuncio
     * @param arrayAds Ads descargados
     */
    private void loadAdsDalriRex(ArrayList<ObjectAds> arrayAds){
        adViewDalrirex.setVisibility(View.VISIBLE);

        // Each bound adds that ad's percentage to the ones before it. Percentages 30, 40 and 20
        // give {30, 70, 90}, so a draw of 91 to 100 matches no ad and the Google ad is shown.
        int[] arrayRanges = new int[arrayAds.size()];
        int previous = 0;
        for (int i = 0; i < arrayRanges.length; i++){
            previous = previous + arrayAds.get(i).getPercentShowAd();
            arrayRanges[i] = previous;
        }
        Random generator = new Random();
        // The draw starts at 1 because the first range excludes its lower limit of 0.
        int random = generator.nextInt(100) + 1;                    //Número aleatorio entre 1 y 100
        int positionOfAd = positionInRange(arrayRanges, random);

        // A single stored ad is always chosen, whatever its own percentage.
        if (arrayAds.size() == 1)
            positionOfAd = 0;

        if (positionOfAd >= arrayAds.size() || positionOfAd < 0){   //No ha salido en el rango
            loadAdOfGoogle();                                       //Muestra los anuncios de Google
            return;
        }

        final ObjectAds adSelected = arrayAds.get(positionOfAd);    //Anuncio que se va a mostrar

        if (adSelected != null) {
            adViewGoogle.setVisibility(View.GONE);
            // Static timer shared by every instance. After durationAdDalriRex ms it picks a new
            // ad. onTick does nothing, so the 1000 ms interval has no effect. OnPause cancels it
            // and OnResume does not restart it. A timer still running is replaced, not doubled.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(durationAdDalriRex, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    //Pasados X segundos mostramos de nuevo un Anuncio
                    loadAds();
                }
            }.start();

            Glide.with(context).load(adSelected.getImage())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The timer started above keeps running, so a new ad is still chosen
                            // when it finishes.
                            loadAdOfGoogle();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The click target is attached only once the image is ready.
                            adViewDalrirex.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intentOpenAd = new Intent(Intent.ACTION_VIEW, Uri.parse(adSelected.getUrl()));
                                    // Requires configActivity to have been called first.
                                    activity.startActivity(intentOpenAd);
                                }
                            });
                            return false;
                        }
                    })
                    .into(adViewDalrirex);
        }else{
            loadAdOfGoogle();
        }
    }

    /**
     * Muestra un anuncio
     */
    public void loadAds(){

        ArrayList<ObjectAds> arrayMyAds = dbAds.getAllAds();    //Busca los anuncios descargados
        // With no stored ads only Google ads are shown.
        if( arrayMyAds == null || arrayMyAds.size() == 0){      //Si no encuentra ninguno muestra los anuncios de Google
            loadAdOfGoogle();
            return;
        }

        Random generator = new Random();
        // The draw covers 1 to 100 and the test is <=, so a percentage of 10 matches 10 of 100
        // values, and 0 never does.
        int random = generator.nextInt(100) + 1;                //Número aleatorio entre 1 y 100

        if(random <= percentShowAdDalriRex)                  //Si el número generado es inferior al porcentaje
            loadAdsDalriRex(arrayMyAds);                     //Mostramos un anuncio de DalriRex
        else                                                    //En caso contrario
            loadAdOfGoogle();                                   //Mostramos un anuncio de Google
    }

    /*********** Descargas de Ads ***********/

    /**
     * Descarga los anuncions de la URL con el formato predefinido
     * @param url Dirección de la que se descargan los anuncios
     */
    public void downloadAdsDalriRex(String url){

        downloadManager.getMyAds(url, this);
    }

    /**
     * Configura el listener para recibir los anuncios descargados
     * @param listener Listener que recibe los anuncios
     */
    public void setOnAdsDownloadedListener(OnAdsDownloadedListener listener){
        listenerDownloadedAds = listener;
    }

    /**
     * Recibe lo anuncios descargados de la descarga y los envia
     * @param arrayAds Anuncions descargados
     */
    public void adsDownloaded(ArrayList<ObjectAds> arrayAds, int durationAdDalriRex, int percentAdsDalriRex){
        if (listenerDownloadedAds == null){
            // This throws Error rather than an exception, so setOnAdsDownloadedListener must be
            // called before any download result arrives.
            throw new Error("Listener can´t be null");
        }
        // These values are stored before the listener is notified, so the next ad shown uses them.
        this.durationAdDalriRex = durationAdDalriRex;
        this.percentShowAdDalriRex = percentAdsDalriRex;
        listenerDownloadedAds.onAdsDownloaded(arrayAds);
    }
}
