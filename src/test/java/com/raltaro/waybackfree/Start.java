package com.raltaro.waybackfree;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, with Robolectric as its host: `mvn test -Dtest=Start` (the plain test command
 * leaves it out). It does the host's part only, then prints the title and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The service exists before the activity, so the activity's bind finds it.
        Service service = Host.bindableService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();

        // The user grants fine location at the prompt; the system starts what the app asks for.
        Host.grantLocation();
        activity.onRequestPermissionsResult(MainActivity.MY_PERMISSIONS_REQUEST_FINE_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Robolectric records started services without running them, so the start is handed to the
        // service here.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);

        // Timers run on real time. The sleep lets them fire before the main looper runs what they
        // and the map posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.my_toolbar)).getTitle());
        View root = activity.getWindow().getDecorView();
        // visible() gave the decor view its size; a zero width would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }
}
