package com.dalrirex.virtualdiary.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.dalrirex.virtualdiary.objects.ObjectNotes;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Random;

/**
 * Values and small helpers shared by the screens of the app.
 */
public class Consts {

    // Colour used when the array of a shade does not exist
    private static final int DEFAULT_COLOR = Color.GRAY;

    // Key of the text in the serialized content of a note
    private static final String KEY_TEXT = "text";

    /**
     * Language of the device, as the server expects it in its urls ("es", "en"...)
     * @return The two-letter code of the language, or null if the device has none
     */
    public static String getLanguageDevice() {
        String language = Locale.getDefault().getLanguage();
        if (language == null || language.trim().length() == 0) {
            return null;
        }
        return language.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Random material colour of a shade. The colours are in the array resource
     * "mdcolor_" + shade (arrays_notes.xml), e.g. mdcolor_400
     * @param context Any context of the app
     * @param shade Shade of the colours: "400", "500"...
     * @return A packed ARGB colour, or grey if there is no array for that shade
     */
    public static int getRandomMaterialColor(Context context, String shade) {
        int returnColor = DEFAULT_COLOR;
        int arrayId = context.getResources().getIdentifier("mdcolor_" + shade, "array", context.getPackageName());

        if (arrayId != 0) {
            TypedArray colors = context.getResources().obtainTypedArray(arrayId);
            if (colors.length() > 0) {
                int index = new Random().nextInt(colors.length());
                returnColor = colors.getColor(index, DEFAULT_COLOR);
            }
            colors.recycle();
        }
        return returnColor;
    }

    /**
     * Serialized form of the content of a note, sent beside its HTML
     * @param text Text of the note as the user wrote it
     * @return A JSON object with the text
     */
    public static String serializeContent(String text) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_TEXT, text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Plain text of a note: from its serialized form, or from its HTML when the serialized form is
     * missing or not ours (notes written elsewhere)
     * @param note The note
     * @return The text, never null
     */
    public static String getTextOfNote(ObjectNotes note) {
        String serialized = note.getContentAsSerialized();
        if (serialized != null) {
            try {
                return new JSONObject(serialized).getString(KEY_TEXT);
            } catch (JSONException e) {
                // Not ours: fall back to the HTML
            }
        }
        String html = note.getContentAsHtml();
        if (html == null) {
            return "";
        }
        return android.text.Html.fromHtml(html).toString().trim();
    }
}
