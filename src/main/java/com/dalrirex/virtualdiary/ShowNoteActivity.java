package com.dalrirex.virtualdiary;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalrirex.virtualdiary.objects.ObjectNotes;
import com.dalrirex.virtualdiary.objects.ObjectUser;
import com.dalrirex.virtualdiary.util.Consts;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows a note and lets the user write it. Opened with is_edit_mode=true for a new note, or with
 * id_note for a stored note, which is shown read-only until the edit button is pressed. A saved
 * note is kept in Realm and the screen closes with RESULT_OK, so the list is fetched again.
 */
public class ShowNoteActivity extends ParentActivity {

    private final String TAG = "ShowNoteActivity";
    // Format of DatePublish as the server sends it
    private static final String FORMAT_DATE_SERVER = "yyyy-MM-dd HH:mm:ss";

    private ViewGroup contentShowNote;
    private Toolbar toolbar;
    private EditText editTextTitle, editTextContent;

    private boolean isEditMode;
    // Note being shown; null while a new note has not been saved
    private ObjectNotes note;
    // Star of the note, sent when it is saved
    private int highlighted = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_show_note, null, false);
        contentAllPages.addView(view, 0);

        contentShowNote = (ViewGroup) findViewById(R.id.contentShowNote);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        editTextTitle = (EditText) findViewById(R.id.editTextTitle);
        editTextContent = (EditText) findViewById(R.id.editTextContent);

        isEditMode = getIntent().getBooleanExtra("is_edit_mode", false);
        String idNote = getIntent().getStringExtra("id_note");
        if (idNote != null) {
            ObjectNotes stored = realm.where(ObjectNotes.class).equalTo("idNote", idNote).findFirst();
            if (stored != null) {
                // A detached copy: nothing changes in Realm until the server has saved it
                note = realm.copyFromRealm(stored);
                highlighted = note.getHighlighted();
                editTextTitle.setText(note.getTitle());
                editTextContent.setText(Consts.getTextOfNote(note));
            }
        }

        // A note that is not stored can only be written
        if (note == null) {
            isEditMode = true;
        }
        setEditMode(isEditMode);
    }

    /**
     * Lets the user write in the fields, or shows them read-only
     * @param editMode True to write
     */
    private void setEditMode(boolean editMode) {
        isEditMode = editMode;
        for (EditText editText : new EditText[]{editTextTitle, editTextContent}) {
            editText.setFocusable(editMode);
            editText.setFocusableInTouchMode(editMode);
            editText.setCursorVisible(editMode);
        }

        if (editMode) {
            setTitle(note == null ? R.string.title_new_note : R.string.title_edit_note);
            editTextTitle.requestFocus();
        } else {
            setTitle(R.string.title_note);
        }
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_show_note, menu);

        MenuItem buttonStar = menu.findItem(R.id.action_highlight_note);
        buttonStar.setVisible(isEditMode);
        buttonStar.setIcon(ContextCompat.getDrawable(this, highlighted == 1 ? R.drawable.ic_star_white_24dp : R.drawable.ic_star_border_white_24dp));
        menu.findItem(R.id.action_save_note).setVisible(isEditMode);
        menu.findItem(R.id.action_edit_note).setVisible(!isEditMode);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit_note:
                setEditMode(true);
                return true;
            case R.id.action_highlight_note:
                highlighted = highlighted == 1 ? 0 : 1;
                invalidateOptionsMenu();
                return true;
            case R.id.action_save_note:
                saveNote();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the fields and sends the note to the server. The ID goes only when editing.
     */
    private void saveNote() {
        String title = editTextTitle.getText().toString().trim();
        String text = editTextContent.getText().toString().trim();

        boolean isValid = true;
        if (isStringNullOrEmpty(title)) {
            editTextTitle.setError(getString(R.string.error_required_field));
            isValid = false;
        }
        if (isStringNullOrEmpty(text)) {
            editTextContent.setError(getString(R.string.error_required_field));
            isValid = false;
        }
        ObjectUser userLogged = getUserLogged();
        if (!isValid || userLogged == null) {
            return;
        }

        ObjectNotes noteToSave = new ObjectNotes();
        if (note != null) {
            noteToSave.setIdNote(note.getIdNote());
            noteToSave.setColor(note.getColor());
            noteToSave.setDatePublish(note.getDatePublish());
        } else {
            noteToSave.setColor(Consts.getRandomMaterialColor(this, "400"));
        }
        noteToSave.setTitle(title);
        noteToSave.setContentAsHtml(toHtml(text));
        noteToSave.setContentAsSerialized(Consts.serializeContent(text));
        noteToSave.setHighlighted(highlighted);

        hideKeyboard();
        disableClicks(contentShowNote, null, true);
        downloadManager.addNewNote(noteToSave, userLogged.getIduser(), this);
    }

    /**
     * Answer of the server to a saved note
     * @param noteAdded The note with its ID, or null if it could not be saved
     */
    public void noteAdded(ObjectNotes noteAdded) {
        enabledClicks(contentShowNote, true);
        if (noteAdded == null) {
            // The text stays in the fields, so the user can try again
            setTextError(contentShowNote, getString(R.string.error_save_note));
            return;
        }

        if (noteAdded.getDatePublish() == null) {
            noteAdded.setDatePublish(new SimpleDateFormat(FORMAT_DATE_SERVER, Locale.ENGLISH).format(new Date()));
        }
        realm.beginTransaction();
        realm.insertOrUpdate(noteAdded);
        realm.commitTransaction();

        setResult(RESULT_OK);
        finish();
    }

    private String toHtml(String text) {
        SpannableString spanned = new SpannableString(text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.toHtml(spanned, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
        }
        return Html.toHtml(spanned);
    }
}
