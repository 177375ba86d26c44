/*
 * Builds MainActivity through Robolectric's full lifecycle and waits until tab4 is visible. It
 * then walks the decor view and prints it, and in native graphics mode also draws it into a PNG.
 * await and the server come from ServerTest.
 */
package com.ixlarel.mall;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlarel.mall.activity.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

/**
 * The README's start: the stub server, then MainActivity as the launcher opens it. Prints what the
 * screen shows once its requests are answered, and saves target/main-screen.png when Robolectric
 * runs with native graphics (-Drobolectric.graphicsMode=NATIVE).
 */
public class AppStart extends ServerTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.tab4).getVisibility() == View.VISIBLE);
        System.out.println("MainActivity shows:");
        print(activity.getWindow().getDecorView(), "  ");
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor's laid-out size. The target directory must already exist,
            // or FileOutputStream throws.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                // PNG is lossless, so the quality of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved target/main-screen.png");
        }
    }

    private static void print(View view, String indent) {
        // A view that is INVISIBLE or GONE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids above 0 are looked up, since View.NO_ID is -1.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        // TextView is tested before ViewGroup, so buttons and edit fields, being TextViews, print
        // as text.
        if (view instanceof TextView) {
            System.out.println(indent + name + ": \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            System.out.println(indent + name + ": " + (image.getDrawable() != null ? "server icon" : "own icon"));
        } else if (view instanceof ViewGroup) {
            // An unnamed group prints nothing and passes its indent on unchanged, so wrappers
            // without ids don't deepen the tree. For example, a named group printed at two spaces
            // has its children printed at four.
            if (!name.isEmpty()) {
                System.out.println(indent + name + " (" + view.getClass().getSimpleName() + ")");
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), name.isEmpty() ? indent : indent + "  ");
            }
        }
    }
}
