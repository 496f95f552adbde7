package com.dalrirex.adswappsstudio.ddbb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrirex.adswappsstudio.objects.ObjectAds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Data access for the ads table. Every method opens the database through DBAdCreate and closes it
 * before returning.
 */
public class DBAds {

    private static final String TABLE_ADS = "ads";
    private static final String AD_ID = "id";
    private static final String AD_NAME = "name";
    private static final String AD_IMAGE = "image";
    private static final String AD_DATE_PUBLISH = "datePublish";
    private static final String AD_DATE_EXPIER = "dateExpire";
    private static final String AD_RANGE_HOURS = "hours";
    private static final String AD_COUNTRIES = "countries";
    private static final String AD_PERCENT_SHOW = "percent";
    private static final String AD_URL = "url";

    private DBAdCreate dbAdCreate;
    private Context context;
    private Cursor cursor;

    /**
     * Constructor
     *
     * @param context Contexto de la aplicación
     */
    public DBAds(Context context) {
        this.context = context;
        dbAdCreate = new DBAdCreate(context);
    }

    /**
     * Recuperar los anuncios de la BBDD que cumplen los filtros de país, fecha y hora
     *
     * @return Array de anuncios de la bbdd
     */
    public ArrayList<ObjectAds> getAllAds() {
        // Instancia base de datos en escritura
        SQLiteDatabase db = dbAdCreate.getWritableDatabase();
        // Array de anuncios a devolver
        ArrayList<ObjectAds> arrayAds = new ArrayList<>();
        // Cadena con la sql a ejecutar.
        String sql = "SELECT * FROM " + TABLE_ADS + ";";
        // Cursor de ejecucion sql.
        cursor = db.rawQuery(sql, null);
        // The cursor lives in a field shared by getAllAds and getAdById and is always closed in
        // finally. The database is closed only if the loop finishes without throwing.
        try {
            // Recorro todas las filas del cursor
            while (cursor.moveToNext()) {
                ObjectAds ads = new ObjectAds();
                String idAddsRecover = cursor.getString(cursor.getColumnIndex(AD_ID));
                String nameRecover = cursor.getString(cursor.getColumnIndex(AD_NAME));
                String imageRecover = cursor.getString(cursor.getColumnIndex(AD_IMAGE));
                String datePublishRecover = cursor.getString(cursor.getColumnIndex(AD_DATE_PUBLISH));
                String dateExpierRecover = cursor.getString(cursor.getColumnIndex(AD_DATE_EXPIER));
                String urlRecover = cursor.getString(cursor.getColumnIndex(AD_URL));
                String countriesRecover = cursor.getString(cursor.getColumnIndex(AD_COUNTRIES));
                String hoursRecover = cursor.getString(cursor.getColumnIndex(AD_RANGE_HOURS));
                int percentRecover = cursor.getInt(cursor.getColumnIndex(AD_PERCENT_SHOW));

                ads.setIdAdd(idAddsRecover);
                ads.setName(nameRecover);
                ads.setImage(imageRecover);
                ads.setDatePublish(datePublishRecover);
                ads.setDateExpire(dateExpierRecover);
                ads.setUrl(urlRecover);
                ads.setCountries(countriesRecover);
                ads.setHoursAvaibles(hoursRecover);
                ads.setPercentShowAd(percentRecover);

                // This is the device locale country, for example "ES". It is compared
                // case-sensitively against the stored list.
                String codeCountryMobile = context.getResources().getConfiguration().locale.getCountry();

                boolean printAdsValid = false;
                boolean printFilterCountry = false;
                boolean printFilterDate = false;
                boolean printFilterHour = false;

                // COMPROBAR COMO ES LA LISTA DE COUNTRIES

                //Siempre me permite imprimir si no se han introducido filtros
                if (!isStringNullOrEmpty(countriesRecover)) {
                    if (countriesRecover.contains(",")) {
                        // Entries are split on commas but not trimmed. "ES,FR" matches a device in
                        // FR, but "ES, FR" does not, because that entry is " FR".
                        String[] arrayCountries = countriesRecover.split(",");
                        for (int i = 0; i < arrayCountries.length; i++) {
                            ads.addCountryToArray(arrayCountries[i]);
                        }
                    } else {
                        ads.addCountryToArray(countriesRecover);
                    }
                    //SI EL VALOR SE ENCUENTRA DENTRO DE LA LISTA, LO IMPRIMO
                    if (ads.getArrayCountries().contains(codeCountryMobile)) {
                        printFilterCountry = true;
                    }
                } else {
                    //SI NO SE HAN IMPUESTO FILTROS, LO IMPRIMO
                    printFilterCountry = true;
                }

                //Siempre me permite imprimir si no se han introducido filtros
                if (!isStringNullOrEmpty(datePublishRecover) && !isStringNullOrEmpty(dateExpierRecover)) {
                    // FORMATEO DE FECHA
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // The date filter applies only when both dates are set. With either one
                    // missing, the ad passes.
                    try {
                        // Today is formatted and parsed back so it carries no time of day. The
                        // check is therefore per day and includes both the publish day and the
                        // expire day.
                        String dateActuallyString = sdf.format(new Date());
                        Date datePublish = sdf.parse(datePublishRecover);
                        Date dateExpire = sdf.parse(dateExpierRecover);
                        Date dateActually = sdf.parse(dateActuallyString);

                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.setTime(datePublish);
                        Calendar calendar2 = Calendar.getInstance();
                        calendar2.setTime(dateExpire);
                        Calendar calendar3 = Calendar.getInstance();
                        calendar3.setTime(dateActually);
                        Date actuallyDate = calendar3.getTime();
                        //VERIFICACIONES POR DIA
                        if ((actuallyDate.after(calendar1.getTime()) && actuallyDate.before(calendar2.getTime()))
                                || actuallyDate.compareTo(calendar1.getTime()) == 0
                                || actuallyDate.compareTo(calendar2.getTime()) == 0) {
                            printFilterDate = true;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        //SI SALTA UNA CATCH FALLA, LO IMPRIMO PARA QUE NO DEJE DE MOSTRARSE EL ANUNCIO
                        printFilterDate = true;
                    }
                } else {
                    //SI NO SE HAN IMPUESTO FILTROS, LO IMPRIMO
                    printFilterDate = true;
                }

                // Siempre me permite imprimir si no se han introducido filtros
                if (!isStringNullOrEmpty(hoursRecover)) {
                    // The current time is read once per row and reused for every range.
                    Date hour = new Date();
                    if (hoursRecover.contains(",")) {
                        String[] arrayHours = hoursRecover.split(",");
                                for (int i = 0; i < arrayHours.length; i++) {
                                    ads.addHourToArray(arrayHours[i]);
                                }
                            } else {
                                ads.addHourToArray(hoursRecover);
                            }

                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    for (String itemHours : ads.getArrayHours()) {
                        // Each entry must be "HH:mm-HH:mm". An entry without a dash has no end,
                        // which fails to parse like any other bad range.
                        String[] arrayAux = itemHours.split("-");
                        String horaDesde = arrayAux[0];
                        String horaHasta = arrayAux.length > 1 ? arrayAux[1] : "";
                        try {
                            // All three times are parsed from HH:mm alone, so they share the same
                            // base day and only hour and minute are compared. With "09:00-14:00",
                            // 09:00 and 14:00 fail while 09:01 and 13:59 pass. A range whose start
                            // is later than its end, such as "22:00-02:00", never passes.
                            String hourActuallyString = sdf.format(hour);
                            Date dateFrom = new SimpleDateFormat("HH:mm").parse(horaDesde);
                            Calendar calendar1 = Calendar.getInstance();
                            calendar1.setTime(dateFrom);
                            Date dateTo = new SimpleDateFormat("HH:mm").parse(horaHasta);
                            Calendar calendar2 = Calendar.getInstance();
                            calendar2.setTime(dateTo);
                            Date dateActually = new SimpleDateFormat("HH:mm").parse(hourActuallyString);
                            Calendar calendar3 = Calendar.getInstance();
                            calendar3.setTime(dateActually);
                            Date actuallyDate = calendar3.getTime();

                            //VERIFICACIONES POR HORA
                            // Checks whether the current hour is strictly between the interval of hour1 hour2
                            if (actuallyDate.after(calendar1.getTime()) && actuallyDate.before(calendar2.getTime())) {
                                printFilterHour = true;
                                // One matching range is enough, so later ranges are not checked.
                                break;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                            // An unparseable range lets the ad pass, but the loop still goes on to
                            // the remaining ranges.
                            printFilterHour = true;
                        }
                    }
                } else {
                    //SI NO SE HAN IMPUESTO FILTROS, LO IMPRIMO
                    printFilterHour = true;
                }

                //Si me encuentro dentro de todos los filtros, imprimo el objeto
                if (printFilterCountry && printFilterDate && printFilterHour) {
                    //ES VALIDO
                    printAdsValid = true;
                }

                // The percent value is loaded but plays no part in this selection.
                if (printAdsValid) {
                    arrayAds.add(ads);
                }
            }
        } finally {
            cursor.close();
            db.close();
        }
        return arrayAds;
    }

    /**
     * Recuperar un anuncio de la BBDD por su ID
     *
     * @return Anuncio de la bbdd, o null si no existe
     */
    public ObjectAds getAdById(String idAdRecover) {
        // Instancia base de datos en escritura
        SQLiteDatabase db = dbAdCreate.getWritableDatabase();
        // Anuncio a devolver
        ObjectAds ads = null;
        // Cadena con la sql a ejecutar.
        String sql = "SELECT * FROM " + TABLE_ADS + " WHERE " + AD_ID + " = ?;";
        // Cursor de ejecucion sql.
        cursor = db.rawQuery(sql, new String[]{String.valueOf(idAdRecover)});
        try {
            // Recorro todas las filas del cursor
            while (cursor.moveToNext()) {
                // id is the primary key, so at most one row matches. If no row matches, the method
                // returns null.
                ads = new ObjectAds();
                String idAddsRecover = cursor.getString(cursor.getColumnIndex(AD_ID));
                String nameRecover = cursor.getString(cursor.getColumnIndex(AD_NAME));
                String imageRecover = cursor.getString(cursor.getColumnIndex(AD_IMAGE));
                String datePublishRecover = cursor.getString(cursor.getColumnIndex(AD_DATE_PUBLISH));
                String dateExpierRecover = cursor.getString(cursor.getColumnIndex(AD_DATE_EXPIER));
                String urlRecover = cursor.getString(cursor.getColumnIndex(AD_URL));
                String countriesRecover = cursor.getString(cursor.getColumnIndex(AD_COUNTRIES));
                String hoursRecover = cursor.getString(cursor.getColumnIndex(AD_RANGE_HOURS));
                int percentRecover = cursor.getInt(cursor.getColumnIndex(AD_PERCENT_SHOW));

                // Unlike getAllAds, countries and hours are split here with no null check. A row
                // whose countries or hours column is SQL NULL, as the upgrade leaves for older
                // rows, throws NullPointerException below. The literal "null" stored by insertAd
                // yields a one-element list.
                ads.setIdAdd(idAddsRecover);
                ads.setName(nameRecover);
                ads.setImage(imageRecover);
                ads.setDatePublish(datePublishRecover);
                ads.setDateExpire(dateExpierRecover);
                ads.setUrl(urlRecover);
                ads.setCountries(countriesRecover);
                ads.setHoursAvaibles(hoursRecover);
                ads.setPercentShowAd(percentRecover);

                //SEPARAR EN LISTAS LOS CAMPOS
                if (countriesRecover.contains(",")) {
                    String[] arrayCountries = countriesRecover.split(",");
                    for (int i = 0; i < arrayCountries.length; i++) {
                        ads.addCountryToArray(arrayCountries[i]);
                    }
                } else {
                    ads.addCountryToArray(countriesRecover);
                }

                if (hoursRecover.contains(",")) {
                    String[] arrayHours = hoursRecover.split(",");
                    for (int i = 0; i < arrayHours.length; i++) {
                        ads.addHourToArray(arrayHours[i]);
                    }
                } else {
                    ads.addHourToArray(hoursRecover);
                }
            }
        } finally {
            cursor.close();
        }
        db.close();
        return ads;
    }

    /**
     * Borrar el anuncio por ID
     *
     * @param id Identificador del anuncio
     */
    public void deleteAdById(String id) {
        // Deleting an id that is not stored changes nothing.
        String sql = "DELETE FROM " + TABLE_ADS + " WHERE " + AD_ID + "=? ;";
        SQLiteDatabase db = dbAdCreate.getWritableDatabase();
        db.execSQL(sql, new Object[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Borrar todo
     */
    public void deleteAllAds() {
        String sql = "DELETE FROM " + TABLE_ADS + ";";
        SQLiteDatabase db = dbAdCreate.getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }

    /**
     * Insertar Ad en la bbdd
     *
     * @param ads ObjectAds param to insert
     */
    public void insertAd(ObjectAds ads) {
        //COMPRUEBO SI ESA SELECCION TIENE VARIABLES PREVIAS EN LA DB, SI NO LAS TIENE LA INSERTO
        ObjectAds storedAd = this.getAdById(ads.getIdAdd());
        // This acts as an upsert keyed on id. getAdById closes its own connection, so a new one is
        // opened here.
        if (storedAd == null || storedAd.getIdAdd().equals(null)) {
            String sqlInsertData = "INSERT INTO " + TABLE_ADS + "(" + AD_ID + ", " + AD_NAME + ", " + AD_IMAGE + ", " + AD_DATE_PUBLISH + ", " + AD_DATE_EXPIER + ", " + AD_COUNTRIES + ", " + AD_RANGE_HOURS + ", " + AD_PERCENT_SHOW + ", " + AD_URL + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);";
            SQLiteDatabase dbInsert = dbAdCreate.getWritableDatabase();
            // Values follow the column list above. Percent goes in as text, and the INTEGER
            // affinity of its column stores it as a number.
            dbInsert.execSQL(sqlInsertData, new Object[]{
                    String.valueOf(ads.getIdAdd()), String.valueOf(ads.getName()), String.valueOf(ads.getImage()),
                    String.valueOf(ads.getDatePublish()), String.valueOf(ads.getDateExpire()),
                    String.valueOf(ads.getCountries()), String.valueOf(ads.getHoursAvaibles()),
                    String.valueOf(ads.getPercentShowAd()), String.valueOf(ads.getUrl())});
            dbInsert.close();
        } else {
            updateAd(ads);
        }
    }

    /**
     * Actualizar el anuncio en la bbdd
     *
     * @param param Ad param to update
     */
    public void updateAd(ObjectAds param) {
        // The placeholder order differs from the table's column order: percent is fourth and the
        // id for WHERE is last. The argument array must follow this order.
        String sql = "UPDATE " + TABLE_ADS + " SET " + AD_NAME + "=?," + AD_IMAGE + "=?," + AD_DATE_PUBLISH + "=?," + AD_PERCENT_SHOW + "=?," + AD_DATE_EXPIER + "=?," + AD_COUNTRIES + "=?," + AD_RANGE_HOURS + "=?," + AD_URL + "=?" + " WHERE " + AD_ID + "=? ;";
        SQLiteDatabase db = dbAdCreate.getWritableDatabase();
        db.execSQL(sql, new Object[]{
                String.valueOf(param.getName()), String.valueOf(param.getImage()),
                String.valueOf(param.getDatePublish()), String.valueOf(param.getPercentShowAd()),
                String.valueOf(param.getDateExpire()), String.valueOf(param.getCountries()),
                String.valueOf(param.getHoursAvaibles()), String.valueOf(param.getUrl()),
                String.valueOf(param.getIdAdd())});
        db.close();
    }

    /**
     * Comprobar si el campo es null o vacío
     *
     * @param string String param to validate
     */
    public boolean isStringNullOrEmpty(String string) {
        // Besides null and blank, the literal "null" counts as empty. insertAd and updateAd store
        // null fields through String.valueOf, which writes that text, so such a field reads back
        // as no filter.
        return string == null || "".equals(string.trim()) || " ".equals(string.trim()) || "null".equals(string.trim());
    }
}
