// Stand-in for a part of the phone (its contacts provider, authority "com.android.contacts"), for
// tests and the start command only. Serves ContactsContract.Contacts: content://com.android.contacts/contacts,
// .../contacts/<id> and lookup URIs ending in the id.
package jn.jmobilemediaapp.musicplayer.tempo.device;

import android.net.Uri;

import java.util.List;

public class ContactsProvider extends SqlProvider {

    @Override
    protected String[] schema() {
        return new String[]{
                "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                        + " custom_ringtone TEXT, lookup TEXT, has_phone_number INTEGER DEFAULT 0)"
        };
    }

    @Override
    protected String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Other first segments get no table, while the phone's provider also serves raw_contacts
        // and data.
        return !segments.isEmpty() && segments.get(0).equals("contacts") ? "contacts" : null;
    }
}
