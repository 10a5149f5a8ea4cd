/*
 * On first creation it deletes any old photo, then starts the camera app with a FileProvider URI
 * that points to a fixed file in app storage. When a non-empty photo comes back, the Baidu OCR SDK
 * reads it. The raw JSON answer is parsed with Gson into OcrResultBean, and its non-empty word
 * lines are joined with newlines. Every failure path (cancel, empty file, no text, OCR error)
 * shows a toast and finishes without setting a result. photoFile is rebuilt in each onCreate, so
 * it stays valid if the activity is recreated while the camera is open.
 */
package britedex.tiengviet.vietnamese.chinese.translator.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import m.xz.universal.utils.ToastUtils;

import britedex.tiengviet.vietnamese.chinese.translator.R;
import britedex.tiengviet.vietnamese.chinese.translator.bean.OcrResultBean;
import britedex.tiengviet.vietnamese.chinese.translator.fragment.TranslateFragment;

/**
 * Asks the camera app for a full-size photo, recognises its text with the OCR and returns the
 * lines as "camera_content" with CAMERA_RESULT_CODE.
 */
public class TakePhotoActivity extends AppCompatActivity {

    /**
     * Request code for the camera. onActivityResult does not compare requestCode, because this is
     * the only request started.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 1;

    /**
     * Always points to photos/photo.jpg under the app's files directory. Because the path is the
     * same in every instance, a recreated activity can still find the camera's output.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = new File(getFilesDir(), "photos");
        // The result is ignored; mkdirs returns false when the directory already exists.
        dir.mkdirs();
        photoFile = new File(dir, "photo.jpg");
        // This block runs only on first creation. After recreation the camera request is already
        // running, and the file it writes must not be deleted.
        if (savedInstanceState == null) {
            // Deleting first means a zero length later shows that the camera wrote nothing this
            // time, rather than leaving an older photo in place.
            photoFile.delete();
            // The authority is the package name followed by ".fileprovider", and it must match the
            // provider declared for the app.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Grants the camera app write access to the URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or an empty photo ends here. length() is also 0 when the file does
        // not exist.
        if (resultCode != RESULT_OK || photoFile.length() == 0) {
            finishWithToast(getString(R.string.no_photo));
            return;
        }
        GeneralBasicParams params = new GeneralBasicParams();
        params.setImageFile(photoFile);
        OCR.getInstance(this).recognizeGeneralBasic(params, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                // The raw JSON is parsed again into OcrResultBean instead of reading
                // GeneralResult's own fields.
                OcrResultBean bean = new Gson().fromJson(result.getJsonRes(), OcrResultBean.class);
                List<String> lines = new ArrayList<>();
                // A null bean or a missing words_result yields no lines, which is handled below as
                // no text found.
                if (bean != null && bean.getWords_result() != null) {
                    for (OcrResultBean.WordsResultBean words : bean.getWords_result()) {
                        if (!TextUtils.isEmpty(words.getWords())) {
                            lines.add(words.getWords());
                        }
                    }
                }
                if (lines.isEmpty()) {
                    finishWithToast(getString(R.string.no_text_found));
                    return;
                }
                Intent intent = new Intent();
                // Lines keep OCR order; for example, lines "A" and "B" become "A\nB".
                intent.putExtra("camera_content", TextUtils.join("\n", lines));
                setResult(TranslateFragment.CAMERA_RESULT_CODE, intent);
                finish();
            }

            @Override
            public void onError(OCRError error) {
                // The toast shows the OCR error's message, and the activity closes without a
                // result.
                finishWithToast(error.getMessage());
            }
        });
    }

    private void finishWithToast(String message) {
        ToastUtils.show(this, message);
        finish();
    }
}
