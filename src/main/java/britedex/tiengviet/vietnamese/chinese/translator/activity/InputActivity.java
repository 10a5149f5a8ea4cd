/*
 * Opens with the "input_content" extra already in the editor. On confirm it hands back the trimmed
 * text and closes, while leaving with back sets no result.
 */
package britedex.tiengviet.vietnamese.chinese.translator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import britedex.tiengviet.vietnamese.chinese.translator.R;
import britedex.tiengviet.vietnamese.chinese.translator.fragment.TranslateFragment;

/**
 * Edits the text to translate. Confirm returns it as "trans_content" with INPUT_RESULT_CODE.
 */
public class InputActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);
        EditText etInput = findViewById(R.id.et_input_content);
        // If the extra is missing it yields null, and the editor starts empty.
        etInput.setText(getIntent().getStringExtra("input_content"));
        findViewById(R.id.btn_input_confirm).setOnClickListener(v -> {
            Intent data = new Intent();
            // The text is trimmed, so input made only of spaces comes back as an empty string.
            data.putExtra("trans_content", etInput.getText().toString().trim());
            // A custom result code is set instead of RESULT_OK.
            setResult(TranslateFragment.INPUT_RESULT_CODE, data);
            finish();
        });
    }
}
