/*
 * Static helpers that store, replace, clear and read Note objects in Realm, each opening its own
 * Realm instance from the application context. Writes are wrapped in begin/commit transactions.
 * Reads return the objects from findAll in a plain ArrayList.
 */
package app.quavotec.database;

import app.quavotec.application.PrefsApplication;
import app.quavotec.model.Note;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class DatabaseUtil {

    public static void saveNote(Note note) {
        Realm realm = Realm.getInstance(PrefsApplication.getContext());
        realm.beginTransaction();
        // copyToRealm stores a managed copy, and the note passed in stays unmanaged.
        realm.copyToRealm(note);
        realm.commitTransaction();
        realm.close();
    }

    public static void saveNotes(ArrayList<Note> notes){
        Realm realm = Realm.getInstance(PrefsApplication.getContext());
        // Each note gets its own transaction, so notes committed before an exception stay stored.
        for (int i = 0; i< notes.size();i++){
            realm.beginTransaction();
            realm.copyToRealm(notes.get(i));
            realm.commitTransaction();
        }
        realm.close();
    }

    /**
     * Removal and the new note's copy share one transaction and commit together. position must be
     * valid in findAll order; the new note is stored last.
     */
    public static void updateNote(int position,Note note){
        Realm realm = Realm.getInstance(PrefsApplication.getContext());
        realm.beginTransaction();
        RealmResults<Note> results = realm.where(Note.class).findAll();
        results.remove(position);
        realm.copyToRealm(note);
        realm.commitTransaction();
        realm.close();
    }

    public static void clearNote(){
        Realm realm = Realm.getInstance(PrefsApplication.getContext());
        realm.beginTransaction();
        RealmResults<Note> results = realm.where(Note.class).findAll();
        // Deletes every stored Note inside the transaction; on an empty table nothing changes.
        results.clear();
        realm.commitTransaction();
        realm.close();
    }


    public static ArrayList<Note> getNotes(){
        Realm realm = Realm.getInstance(PrefsApplication.getContext());
        RealmResults<Note> results = realm.where(Note.class).findAll();
        ArrayList<Note> noteArrayList = new ArrayList<>();
        // The list holds the Realm-backed objects from the query results, not detached copies.
        for (Note note : results) {
            noteArrayList.add(note);
        }
        return noteArrayList;
    }
}
