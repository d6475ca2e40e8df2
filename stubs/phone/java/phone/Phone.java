// Stands in for the phone the app runs on: process start (storage, sensors, providers), the media
// scanner, the player's media (for Robolectric's MediaPlayer) and the user's answer to permission prompts.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.Mp3File;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

public final class Phone {
    /** The phone's screen, 1080x1920 px: use as @Config(qualifiers = Phone.SCREEN). */
    public static final String SCREEN = "w360dp-h640dp-xxhdpi";

    static final Path STORAGE = Paths.get("/storage/emulated/0");

    private Phone() {
    }

    /** Process start: call in every test's @Before, before the app is launched. */
    public static void start() {
        Application app = RuntimeEnvironment.getApplication();
        if (!(Shadow.extract(app.getBaseContext()) instanceof ShadowPhoneContext)) {
            throw new IllegalStateException("robolectric.properties must hold shadows=" + ShadowPhoneContext.class.getName());
        }
        // A phone's shared storage lies under /storage/emulated/, which MediaStore reads as the
        // external volume; it starts empty, as on a new phone.
        try {
            if (Files.exists(STORAGE)) {
                try (Stream<Path> paths = Files.walk(STORAGE)) {
                    paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
            Files.createDirectories(STORAGE);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Copies folder's tree into external storage under Music/ and scans it; returns that Music folder. */
    public static File addMusic(File folder) throws Exception {
        Path from = folder.toPath();
        Path music = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC).toPath();
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path to = music.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        scan(music.toFile());
        return music.toFile();
    }

    /**
     * The media scanner: one audio row for each MP3 file under dir (external volume when it lies in
     * external storage, else internal), skipping files already in the store, and MediaPlayer media
     * of the file's length for each.
     */
    public static void scan(File dir) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (File f : files) {
            String path = f.getAbsolutePath(), name = f.getName();
            if (f.isDirectory()) scan(f);
            // Only .mp3 files get rows, unlike Android's media scanner, which also takes other
            // audio formats.
            if (f.isDirectory() || !name.toLowerCase().endsWith(".mp3")) continue;
            Mp3File mp3 = new Mp3File(f);
            int length = (int) mp3.getLengthInMilliseconds();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(length, 0));
            Uri uri = MediaStore.Audio.Media.getContentUri(
                    path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/") ? "external" : "internal");
            try (Cursor c = resolver.query(uri, new String[]{"_id"}, "_data=?", new String[]{path}, null)) {
                if (c.getCount() > 0) continue;
            }
            ID3v1 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.getId3v1Tag();
            ContentValues v = new ContentValues();
            v.put("_data", path);
            v.put("_display_name", name);
            v.put("title", or(tag == null ? null : tag.getTitle(), name.substring(0, name.length() - 4)));
            v.put("artist", or(tag == null ? null : tag.getArtist(), MediaStore.UNKNOWN_STRING));
            v.put("album", or(tag == null ? null : tag.getAlbum(), dir.getName()));
            v.put("duration", length);
            v.put("is_music", 1);
            v.put("mime_type", "audio/mpeg");
            v.put("_size", f.length());
            resolver.insert(uri, v);
        }
    }

    private static String or(String value, String otherwise) {
        return value == null || value.isEmpty() ? otherwise : value;
    }

    /**
     * The user taps "Allow" on the activity's last permission prompt: its permissions are granted
     * and the result goes to the activity's onRequestPermissionsResult with the prompt's request
     * code (which hands it on to a fragment that asked). Does nothing when nothing was asked.
     */
    public static void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) return;
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // the answered prompt is closed, so the activity may ask again
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        // A new int array is all 0, PERMISSION_GRANTED for each permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }
}
