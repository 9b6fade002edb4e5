/*
 * Form screen for posting a photo taken at a location. The caller builds the launch Intent with
 * getPostIntent, and onCreate reads the image path and coordinates back, shows the image, and
 * wires a floor spinner whose last entry reveals a free-text floor field. Submitting checks for a
 * name and a connection, then sends image, name, coordinates, floor and aisle through
 * RestHelper.createPost. A non-null response is stored through PostData and the Activity finishes
 * with RESULT_OK, while a null response keeps the form open.
 */
package us.mimemex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.syvolix.android.ui.roboto.RobotoButton;
import com.syvolix.android.ui.roboto.RobotoTextView;

import java.io.File;

import us.mimemex.android.R;
import us.mimemex.android.db.PostData;
import us.mimemex.android.rest.BaseHelper;
import us.mimemex.android.rest.RestHelper;
import us.mimemex.android.rest.model.CreatePostResponse;
import us.mimemex.android.util.ConnectionUtil;

public class CreatePostActivity extends ActionBarActivity {

    /**
     * These keys are private, so getPostIntent is the only way in this code to fill them.
     */
    private static final String EXTRA_IMAGE = "CreatePostActivity:ExtraImage";
    private static final String EXTRA_LAT = "CreatePostActivity:ExtraLat";
    private static final String EXTRA_LNG = "CreatePostActivity:ExtraLng";

    private String mImagePath;
    private double mLat;
    private double mLng;

    // Views
    private RobotoTextView mOtherTextView;
    private Spinner mAisleSpinner;
    private Spinner mFloorSpinner;
    private EditText mNameEditText;
    private EditText mOtherEditText;
    private RobotoButton mSubmitButton;

    /**
     * Not read inside this class; it can be paired with the RESULT_OK set after a successful post
     * when this screen is launched for a result.
     */
    public static final int REQUEST_CODE = 56547;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post_form);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(getString(R.string.create_post_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mImagePath = getIntent().getStringExtra(EXTRA_IMAGE);
        // Missing coordinates default to 0.0.
        mLat = getIntent().getDoubleExtra(EXTRA_LAT, 0);
        mLng = getIntent().getDoubleExtra(EXTRA_LNG, 0);

        // Setup views
        mOtherTextView = (RobotoTextView) findViewById(R.id.otherTextView);

        mAisleSpinner = (Spinner) findViewById(R.id.aislesSpinner);

        mFloorSpinner = (Spinner) findViewById(R.id.floorsSpinner);
        // The last floor entry lets the user type a custom floor.
        mFloorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With three floor entries, position 2 shows the custom field. Any other position
                // hides it but keeps its layout space, because INVISIBLE is used rather than GONE.
                if (position == mFloorSpinner.getCount() - 1) {
                    mOtherTextView.setVisibility(View.VISIBLE);
                    mOtherEditText.setVisibility(View.VISIBLE);
                } else {
                    mOtherTextView.setVisibility(View.INVISIBLE);
                    mOtherEditText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mNameEditText = (EditText) findViewById(R.id.nameEditText);

        mOtherEditText = (EditText) findViewById(R.id.otherEditText);

        mSubmitButton = (RobotoButton) findViewById(R.id.submitButton);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only names count as empty, so nothing is sent.
                if (mNameEditText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(CreatePostActivity.this, R.string.please_enter_name, Toast.LENGTH_LONG).show();
                } else if (ConnectionUtil.isOnline(CreatePostActivity.this)) {
                    // The button is disabled before the request so repeated taps cannot send
                    // duplicate posts. The Activity finishes in the callback on success, and
                    // re-enables it on failure.
                    mSubmitButton.setEnabled(false);
                    // The floor is resolved at click time through getSelectedFloor, and the aisle
                    // is the text of the spinner's current item.
                    RestHelper.createPost(CreatePostActivity.this,
                            new BaseHelper.ResponseCallback<CreatePostResponse>() {
                                @Override
                                public void onResponse(CreatePostResponse response) {
                                    // Only a non-null response counts as success. It is inserted
                                    // through PostData before the Activity closes.
                                    if (response != null) {
                                        PostData.get(CreatePostActivity.this).insert(response);
                                        Toast.makeText(CreatePostActivity.this, R.string.success_new_entry, Toast.LENGTH_LONG).show();
                                        // RESULT_OK tells the launching screen that a post was
                                        // created.
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        // The form stays, with what was typed, to try again.
                                        Toast.makeText(CreatePostActivity.this, R.string.failed_new_entry, Toast.LENGTH_LONG).show();
                                        mSubmitButton.setEnabled(true);
                                    }
                                }
                            }, new File(mImagePath), mNameEditText.getText().toString(), mLat, mLng,
                            getSelectedFloor(), mAisleSpinner.getSelectedItem().toString());
                } else {
                    // Neither the button state nor the form changes, so the user can tap again
                    // once online.
                    Toast.makeText(CreatePostActivity.this, R.string.no_internet_try_again, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Previews the same file that is uploaded on submit, with a placeholder shown until it
        // loads.
        ImageView image = (ImageView) findViewById(R.id.image);
        Glide.with(this)
                .load(new File(mImagePath))
                .placeholder(R.drawable.image_placeholder)
                .into(image);
    }

    /**
     * The typed value is used only when the last entry is selected and the field has non-blank
     * text. For example, the last entry with "  B2 " gives "B2", the last entry with blank text
     * falls back to that entry's own label, and any other entry gives its label.
     */
    private String getSelectedFloor() {
        return mFloorSpinner.getSelectedItemPosition() == mFloorSpinner.getCount() - 1
                && !mOtherEditText.getText().toString().trim().isEmpty() ?
                mOtherEditText.getText().toString().trim() :
                mFloorSpinner.getSelectedItem().toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled, and it simply finishes. Other items return
        // false.
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
        }

        return handled;
    }

    /**
     * Builds the launch Intent carrying the image path and coordinates that onCreate reads back.
     */
    public static Intent getPostIntent(Context context, String imagePath, double lat, double lng) {
        Intent intent = new Intent(context, CreatePostActivity.class);
        intent.putExtra(EXTRA_IMAGE, imagePath);
        intent.putExtra(EXTRA_LAT, lat);
        intent.putExtra(EXTRA_LNG, lng);
        return intent;
    }
}
