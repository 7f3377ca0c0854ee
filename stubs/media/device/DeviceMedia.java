// Stand-in for the device's media scanner and media store: scans a folder into a small media
// provider on authority "media" (audio and video rows) and tells Robolectric's MediaPlayer shadow
// each file's duration, read from the file's header, so players can prepare, play and complete it.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceMedia {

    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        for (String t : new String[]{"mp3 audio/mpeg", "wav audio/x-wav", "ogg audio/ogg", "m4a audio/mp4",
                "mp4 video/mp4", "3gp video/3gpp", "mkv video/x-matroska", "webm video/webm"})
            TYPES.put(t.split(" ")[0], t.split(" ")[1]);
    }

    // Rows of content://media/external/{audio,video}/media[/id]
    public static class Store extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String table : new String[]{"audio", "video"})
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, _data TEXT,"
                        + " mime_type TEXT, _size INTEGER, date_added INTEGER, duration INTEGER, resolution TEXT)");
            return true;
        }

        private static String table(Uri uri) {
            // Any other second segment, such as images or files, names a table that does not exist
            // here, unlike the real media store.
            return uri.getPathSegments().get(1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(table(uri), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Selection and args are ignored here, and only the row whose _id is the last path
            // segment is removed, so a table URI deletes nothing, whereas MediaStore honours the
            // selection.
            return db.delete(table(uri), "_id = ?", new String[]{uri.getLastPathSegment()});
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // No row is ever changed here, unlike MediaStore.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            // MediaStore returns a MIME type here, but this stub gives null.
            return null;
        }
    }

    // Scans the media files of dir, as the device's media scanner would
    public static void scan(File dir) throws IOException {
        Store store = Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
        final Map<DataSource, ShadowMediaPlayer.MediaInfo> durations = new HashMap<>();
        ShadowMediaPlayer.setMediaInfoProvider(durations::get);
        File[] files = dir.listFiles();
        if (files == null)
            return;
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            String mime = TYPES.get(ext);
            if (mime == null || !file.isFile())
                continue;
            long duration = duration(file, ext);
            ContentValues row = new ContentValues();
            row.put("title", name.substring(0, name.lastIndexOf('.')));
            // Always unknown here, whereas the device scanner reads the artist from the file's
            // tags.
            row.put("artist", MediaStore.UNKNOWN_STRING);
            row.put("_data", file.getPath());
            row.put("mime_type", mime);
            row.put("_size", file.length());
            row.put("date_added", file.lastModified() / 1000);
            row.put("duration", duration);
            store.insert(mime.startsWith("audio") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
            durations.put(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        }
    }

    // Duration in ms from a WAV or MP4 header, 0 where the header gives none
    static long duration(File file, String ext) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            if (ext.equals("wav"))
                return wavDuration(f);
            if (ext.equals("mp4") || ext.equals("m4a") || ext.equals("3gp"))
                return mp4Duration(f, 0, f.length());
            // MP3, OGG, MKV and WebM files get 0 here, where the device scanner would report their
            // length.
            return 0;
        }
    }

    private static String fourCC(RandomAccessFile f) throws IOException {
        byte[] b = new byte[4];
        f.readFully(b);
        return new String(b, "US-ASCII");
    }

    // RIFF chunks: the data size over the byte rate of the "fmt " chunk
    private static long wavDuration(RandomAccessFile f) throws IOException {
        long byteRate = 0;
        for (long p = 12; p + 8 <= f.length(); ) {
            f.seek(p);
            String id = fourCC(f);
            long size = Integer.reverseBytes(f.readInt()) & 0xffffffffL;
            if (id.equals("fmt ")) {
                f.skipBytes(8);
                byteRate = Integer.reverseBytes(f.readInt()) & 0xffffffffL;
            } else if (id.equals("data"))
                return byteRate == 0 ? 0 : size * 1000 / byteRate;
            p += 8 + size + (size & 1);
        }
        return 0;
    }

    // ISO boxes: moov holds mvhd, whose duration is in units of its time scale
    private static long mp4Duration(RandomAccessFile f, long start, long end) throws IOException {
        for (long p = start; p + 8 <= end; ) {
            f.seek(p);
            long size = f.readInt() & 0xffffffffL;
            String type = fourCC(f);
            long head = 8;
            if (size == 1) {
                size = f.readLong();
                head = 16;
            } else if (size == 0)
                size = end - p;
            if (type.equals("moov"))
                return mp4Duration(f, p + head, p + size);
            if (type.equals("mvhd")) {
                int version = f.read();
                f.skipBytes(3 + (version == 1 ? 16 : 8));
                long scale = f.readInt() & 0xffffffffL;
                long units = version == 1 ? f.readLong() : f.readInt() & 0xffffffffL;
                return scale == 0 ? 0 : units * 1000 / scale;
            }
            if (size < head)
                break;
            p += size;
        }
        return 0;
    }
}
