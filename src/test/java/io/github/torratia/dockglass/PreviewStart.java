/*
 * Start of the information screen: opens Preview as the launcher would, prints the texts it shows
 * and writes a screenshot to target/preview-<locale>.png. Not part of the default test run:
 * mvn -q test -Dtest=PreviewStart -Dlocale=ru (or en).
 */
package io.github.torratia.dockglass;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w393dp-h851dp-xhdpi")
public class PreviewStart {
    @Test
    public void show() throws Exception {
        String locale = System.getProperty("locale", "en");
        RuntimeEnvironment.setQualifiers("+" + locale);
        Preview preview = Robolectric.buildActivity(Preview.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        View screen = preview.getWindow().getDecorView();
        for (TextView label : PreviewTest.labels(screen)) System.out.println(label.getText());
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File("target/preview-" + locale + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
