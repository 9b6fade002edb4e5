/*
 * Detail screen for one Post passed as a Parcelable extra. It shows the title, hides the aisle,
 * floor and address rows that are empty, and loads the post image. It also offers a navigate menu
 * item that opens a maps directions URL for the post's coordinates. Callers launch it with the
 * Intent from getPostIntent.
 */
package us.mimemex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syvolix.android.ui.roboto.RobotoTextView;

import us.mimemex.android.R;
import us.mimemex.android.db.model.Post;

public class ViewPostActivity extends ActionBarActivity {

    public static final String EXTRA_POST = "PostActivity:ExtraPost";

    private Post mPost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mPost = intent.getParcelableExtra(EXTRA_POST);
        } else {
            finish();
        }
        setContentView(R.layout.activity_view_post_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(getString(R.string.view_post_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((RobotoTextView) findViewById(R.id.titleTextView)).setText(mPost.title);

        setupText(mPost.access_aisle, R.id.aisleTitle, R.id.aisleValue);
        setupText(mPost.floor, R.id.floorTitle, R.id.floorValue);
        setupText(mPost.address, R.id.addressTitle, R.id.addressValue);

        // Relative image paths are served from the app's host.
        ImageView image = (ImageView) findViewById(R.id.image);
        Glide.with(this)
                .load(mPost.image.contains("http://") || mPost.image.contains("https://") ? mPost.image : "http://parking-posts.example" + mPost.image)
                .placeholder(R.drawable.image_placeholder)
                .into(image);
    }

    /**
     * Shows a non-empty value. For null or empty values, both the label and the value views get
     * height 0, so the row takes no space but stays in the layout.
     */
    private void setupText(String value, int titleRes, int valueRes) {
        if (value != null && !value.isEmpty()) {
            ((RobotoTextView) findViewById(valueRes)).setText(value);
        } else {
            findViewById(titleRes).getLayoutParams().height = 0;
            findViewById(valueRes).getLayoutParams().height = 0;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_post_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for home and navigate; other items return false so the framework can handle
        // them.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.navigate:
                // String.format puts lat and lng into daddr joined by a comma, and the system
                // picks an app able to view that URL.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        String.format("http://maps.google.com/maps?daddr=%s,%s", mPost.lat, mPost.lng))));
                break;
            default:
                handled = false;
        }
        return handled;
    }

    /**
     * The post travels as a Parcelable extra, matching getParcelableExtra in onCreate.
     */
    public static Intent getPostIntent(Context context, Post post) {
        Intent intent = new Intent(context, ViewPostActivity.class);
        intent.putExtra(EXTRA_POST, post);
        return intent;
    }
}
