/*
 * Displays the string passed in the "transText" extra in one large TextView, reading nothing else
 * and returning nothing.
 */
package britedex.tiengviet.vietnamese.chinese.translator.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import britedex.tiengviet.vietnamese.chinese.translator.R;

/**
 * Shows the translation in large type.
 */
public class LargeTransResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the TextView is looked up. A missing extra shows empty
        // text.
        setContentView(R.layout.activity_large_result);
        ((TextView) findViewById(R.id.tv_large_result)).setText(getIntent().getStringExtra("transText"));
    }
}
