/*
 * Runs photo translation end to end, with the test acting as the camera app. setUp refuses the
 * camera permission once and then grants it, and keeps the intent MainActivity starts for
 * TakePhotoActivity. takePhoto runs that activity, writes a rendered image where the capture URI
 * points, and returns the result. Each test then checks recognition, translation and the empty
 * cases.
 */
package britedex.tiengviet.vietnamese.chinese.translator;

import static britedex.tiengviet.vietnamese.chinese.translator.AppRun.answerPermissions;
import static britedex.tiengviet.vietnamese.chinese.translator.AppRun.click;
import static britedex.tiengviet.vietnamese.chinese.translator.AppRun.text;
import static britedex.tiengviet.vietnamese.chinese.translator.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import britedex.tiengviet.vietnamese.chinese.translator.activity.MainActivity;
import britedex.tiengviet.vietnamese.chinese.translator.activity.TakePhotoActivity;

/** Photo translation; the test plays the camera app and answers the capture intent. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    private MainActivity main;
    /**
     * The intent MainActivity used to open the photo screen; every takePhoto call starts a new
     * TakePhotoActivity from it.
     */
    private Intent takePhotoIntent;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots for the process; each test has a new files directory.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        main = AppRun.start().get();
        // The first attempt is refused and must only show the second_hint2 toast.
        click(main, R.id.iv_camera_input);
        answerPermissions(main, false);
        assertEquals(main.getString(R.string.second_hint2), ShadowToast.getTextOfLatestToast());
        // The second attempt is granted, and MainActivity then opens the photo screen for a
        // result.
        click(main, R.id.iv_camera_input);
        answerPermissions(main, true);
        takePhotoIntent = shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** Takes a photo of the text, or none when text is null, and returns the finished activity. */
    private TakePhotoActivity takePhoto(String text) throws Exception {
        TakePhotoActivity activity = Robolectric.buildActivity(TakePhotoActivity.class, takePhotoIntent).setup().get();
        // TakePhotoActivity asks for a capture and names the output file in EXTRA_OUTPUT.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (text != null) {
            // A white 600 by 120 image with black 40-point text, large enough for recognition to
            // read.
            BufferedImage image = new BufferedImage(600, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, 600, 120);
            graphics.setColor(Color.BLACK);
            graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 40));
            graphics.drawString(text, 20, 70);
            // The file is written into the files directory's photos folder under the URI's last
            // segment, which is where the test expects the provider to map the URI.
            ImageIO.write(image, "png", new File(activity.getFilesDir(), "photos/" + output.getLastPathSegment()));
        }
        // The result data is null, as with a capture that writes to EXTRA_OUTPUT. A cancel stands
        // for the user taking no photo.
        shadowOf(activity).receiveResult(capture, text == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null);
        // Recognition runs off the main thread; the activity finishes once it has a result.
        waitFor(activity::isFinishing);
        return activity;
    }

    @Test
    public void photographedWordsAreRecognisedAndTranslated() throws Exception {
        TakePhotoActivity activity = takePhoto("Hello world 123");
        // The photo screen's result is passed back to MainActivity by hand, since Robolectric does
        // not route it.
        shadowOf(main).receiveResult(takePhotoIntent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // CloudStandIn's answer is expected as the recognised text with a "[zh] " prefix.
        waitFor(() -> text(main, R.id.tv_trans_result).equals("[zh] Hello world 123"));
        assertEquals("Hello world 123", text(main, R.id.et_trans_input));
    }

    @Test
    public void noPhotoOrNoTextReturnsNothing() throws Exception {
        // A cancelled capture gives the no_photo toast and a cancelled result.
        TakePhotoActivity activity = takePhoto(null);
        assertEquals(main.getString(R.string.no_photo), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // An empty string still writes a blank white image, so recognition finds no text and the
        // screen cancels with no_text_found.
        activity = takePhoto("");
        assertEquals(main.getString(R.string.no_text_found), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Neither case puts anything into the input field.
        assertTrue(text(main, R.id.et_trans_input).isEmpty());
    }
}
