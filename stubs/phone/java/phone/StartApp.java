// Stands in for the phone's launcher: starts the app on this phone with a folder of MP3 files, prints
// what the All Music tab lists and saves a picture of the screen. Run from the project folder with
//   mvn -B -ntp -q test -Dtest=StartApp -Dmedia=stubs/media
// (not matched by surefire's default includes, so a plain `mvn test` leaves it out).
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.mp3musicplayer.PlayerMainActivity;
import com.tormerex.mp3musicplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Phone.SCREEN)
@SuppressWarnings({"rawtypes", "unchecked"})
public class StartApp {
    @Test
    public void start() throws Exception {
        Phone.start();
        String project = System.getProperty("basedir", ".");
        File media = new File(System.getProperty("media", "stubs/media"));
        Phone.addMusic(media.isAbsolute() ? media : new File(project, media.getPath()));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The activity is built directly, so the task flags have no effect here, unlike a
        // launcher's startActivity, where Android applies them.
        Activity activity = Robolectric.buildActivity(PlayerMainActivity.class, launcher).setup().get();
        Phone.allowPermissions(activity);
        // lets the list lay out and its rows' 300 ms appear animations end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        // every row the tab lists, bound off screen as the list would bind it, and how many fit on screen
        RecyclerView list = activity.findViewById(R.id.allMusicRecycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        int songs = adapter == null ? 0 : adapter.getItemCount();
        StringBuilder out = new StringBuilder("\nAll Music: " + songs + " songs, " + list.getChildCount() + " rows on screen\n");
        for (int i = 0; i < songs; i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            out.append("  ").append(((TextView) row.itemView.findViewById(R.id.txtSongTitle)).getText()).append(" - ")
                    .append(((TextView) row.itemView.findViewById(R.id.txtArtistTitle)).getText()).append('\n');
        }

        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(project, "target/screen.png");
        png.getParentFile().mkdirs();
        try (OutputStream file = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println(out + "Screen: " + png.getAbsolutePath() + "\n");
    }
}
